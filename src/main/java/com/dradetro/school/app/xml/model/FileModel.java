package com.dradetro.school.app.xml.model;

/**
 * One meeting file; URL is the PDF.
 */
public class FileModel extends TitleURLModel {
}
