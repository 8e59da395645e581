/*
 * Wraps the JasperReports Swing viewer panel, toolbar included, adding nothing beyond three
 * constructors that hand a report file name or stream (with its XML flag) or a filled JasperPrint,
 * together with a locale, straight to JRViewer.
 */
package com.brisaro.rdl250.util;

import java.io.InputStream;
import java.util.Locale;

import net.sf.jasperreports.engine.JRConstants;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.swing.JRViewer;

/**
 * Painel do JFLJasperViewer que exibe o relatório, com a barra de ferramentas do JRViewer.
 */
public class JFLJRViewer extends JRViewer {

    private static final long serialVersionUID = JRConstants.SERIAL_VERSION_UID;

    public JFLJRViewer(String fileName, boolean isXML, Locale locale) throws JRException {
        super(fileName, isXML, locale);
    }

    public JFLJRViewer(InputStream is, boolean isXML, Locale locale) throws JRException {
        super(is, isXML, locale);
    }

    public JFLJRViewer(JasperPrint jasperPrint, Locale locale) {
        super(jasperPrint, locale);
    }
}
