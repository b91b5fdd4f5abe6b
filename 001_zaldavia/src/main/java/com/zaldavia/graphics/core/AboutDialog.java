package com.zaldavia.graphics.core;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class AboutDialog extends NFDialog {
	public AboutDialog(NFApp app, int style) {
		super(app, style);
	}
	public AboutDialog(NFApp app) {
		// A style of 0 adds no extra style bits.
		this(app,0);
	}
	
	public void open() {
		open(app.appName());
	}

	@Override
	public void constructWindow(Composite me) {
		// The logo is read from the classpath, relative to NFApp's class loader.
		InputStream stream = NFApp.class.getResourceAsStream("/com/zaldavia/graphics/core/NF-Logo1.1_small.jpg");
		Image ferret_logo1 = new Image(me.getDisplay(), stream);
		Image ferret_logo1_scaled = new Image(me.getDisplay(), 
				ferret_logo1.getImageData().scaledTo(300, 150));
		try { stream.close(); } catch (IOException e) {}
		// Only the scaled copy is shown, so the full-size image is freed as soon as the copy
		// exists.
		ferret_logo1.dispose();
		Label logo1Label = new Label(me,SWT.NONE);
		logo1Label.setImage(ferret_logo1_scaled);
		// SWT images hold native resources that are not garbage collected, so the scaled image is
		// freed together with its label.
		logo1Label.addDisposeListener(e -> ferret_logo1_scaled.dispose());
		logo1Label.setSize(300,150);
		 
		   Text copyright = new Text( me, SWT.MULTI | SWT.READ_ONLY | SWT.CENTER );
		   copyright.setLayoutData(new GridData( SWT.CENTER, SWT.DEFAULT, false, false )  );
		   copyright.setText(app.aboutCopyRight());
		   copyright.setSize(copyright.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		   
		stream = NFApp.class.getResourceAsStream("/com/zaldavia/graphics/core/NF-Logo.2.1_small.jpg");
		Image ferret_logo2 = new Image(me.getDisplay(), stream);
		Image ferret_logo2_scaled = new Image(me.getDisplay(), 
				ferret_logo2.getImageData().scaledTo(300, 150));
		try { stream.close(); } catch (IOException e) {}
		ferret_logo2.dispose();
		Label logo2Label = new Label(me,SWT.NONE);
		logo2Label.setImage(ferret_logo2_scaled);
		logo2Label.addDisposeListener(e -> ferret_logo2_scaled.dispose());
		logo2Label.setSize(300,150);
	}

}
