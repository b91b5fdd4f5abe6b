package com.zaldavia.graphics.core;

import java.io.File;

/**
 * Interface between a file list widget and its underlying data model, which just needs to be able to provide the
 * location of a directory containing the files
 */
public interface NFFileListModel {

	/**
	 * Directory whose files are shown in this object's view.
	 *
	 * @return the directory holding the files
	 */
	File directory();

	/**
	 * Name suffix used by the view's filter; null lists every file. Matching is endsWith, so
	 * include a dot if one is wanted.
	 */
	String extension();

	/**
	 * Text shown above the list.
	 *
	 * @return the header text
	 */
	String header();
}
