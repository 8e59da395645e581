package com.brisaro.rdl250.util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.util.Locale;

import javax.swing.JDialog;
import javax.swing.JPanel;

import net.sf.jasperreports.engine.JRConstants;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;

/**
 * An implementation of the JasperViewer that uses Swing.
 */
public class JFLJasperViewer extends JDialog {

    private static final long serialVersionUID = JRConstants.SERIAL_VERSION_UID;

    /**
     * The viewer panel showing the report.
     */
    protected JFLJRViewer viewer = null;
    /**
     * Defaults to true. Any constructor that takes no flag ends the JVM when the window closes.
     */
    private boolean isExitOnClose = true;

    /**
     * Created in init(). Each constructor must call init() before adding the viewer to this panel.
     */
    private JPanel pnlMain;

    /**
     * Construct a JasperViewer from an Jasper report object file.
     *
     * @param reportFileName is the name (incluiding path) of the JRPXML file to
     * load
     * @param isXmlReport states if the report object is stored in an XML file
     */
    public JFLJasperViewer(String reportFileName, boolean isXmlReport) throws JRException {
        // Delegates with isExitOnClose true, so closing this viewer ends the JVM.
        this(reportFileName, isXmlReport, true);
    }

    /**
     * Construct a JasperViewer from an input stream.
     *
     * @param is the {@link java.io.InputStream input stream} from where the
     * report object is loaded
     * @param isXmlReport states if the report object is stored in an XML file
     */
    public JFLJasperViewer(InputStream is, boolean isXmlReport) throws JRException {
        // Delegates with isExitOnClose true, so closing this viewer ends the JVM.
        this(is, isXmlReport, true);
    }

    /**
     * Construct the JasperViewer from a JasperPrint object.
     *
     * @param jasperPrint is the
     * {@link net.sf.jasperreports.engine.JasperPrint JasperPrint} object to
     * display
     */
    public JFLJasperViewer(JasperPrint jasperPrint) {
        // Delegates with isExitOnClose true, so closing this viewer ends the JVM.
        this(jasperPrint, true);
    }

    /**
     * Construct a JasperViewer from a report object file with an option of
     * closing the entire application when this viewer exits.
     *
     * @param reportFileName is the report object file to load
     * @param isXmlReport states if the report object is stored in an XML file
     * @param isExitOnClose states if the currently running JVM is terminated
     * upon exiting the report viewer
     */
    public JFLJasperViewer(String reportFileName, boolean isXmlReport, boolean isExitOnClose) throws JRException {
        // A null locale keeps the dialog's default locale.
        this(reportFileName, isXmlReport, isExitOnClose, null);
    }

    /**
     * Construct a JasperViewer from input stream with an option of closing the
     * entire application when this viewer exits.
     *
     * @param is the {@link java.io.InputStream input stream} from where the
     * report object is loaded
     * @param isXmlReport states if the report object is stored in an XML file
     * @param isExitOnClose states if the currently running JVM is terminated
     * upon exiting the report viewer
     */
    public JFLJasperViewer(InputStream is, boolean isXmlReport, boolean isExitOnClose) throws JRException {
        this(is, isXmlReport, isExitOnClose, null);
    }

    /**
     * Construct the JasperViewer from a JasperPrint object with an option of
     * closing the entire application when this viewer exits.
     *
     * @param jasperPrint is the
     * {@link net.sf.jasperreports.engine.JasperPrint JasperPrint} object to
     * display
     * @param isExitOnClose states if the currently running JVM is terminated
     * upon exiting the report viewer
     */
    public JFLJasperViewer(JasperPrint jasperPrint, boolean isExitOnClose) {
        this(jasperPrint, isExitOnClose, null);
    }

    /**
     * Construct a JasperViewer from a report object file with an option of
     * closing the entire application when this viewer exits and a custom
     * locale.
     *
     * @param reportFileName is the report object file to load
     * @param isXmlReport states if the report object is stored in an XML file
     * @param isExitOnClose states if the currently running JVM is terminated
     * upon exiting the report viewer
     * @param locale is the locale to be used to load certain strings like the
     * <i>page</i> word
     */
    public JFLJasperViewer(String reportFileName, boolean isXmlReport, boolean isExitOnClose, Locale locale) throws JRException {

        // The locale is applied to the dialog only when given. It is passed on to JFLJRViewer even
        // when it is null.
        if (locale != null) {
            setLocale(locale);
        }

        this.isExitOnClose = isExitOnClose;
        // init() must run before the add below, because pnlMain is created there.
        init();
        viewer = new JFLJRViewer(reportFileName, isXmlReport, locale);
        pnlMain.add(viewer, BorderLayout.CENTER);
    }

    /**
     * Construct a JasperViewer from input stream with an option of closing the
     * entire application when this viewer exits and a custom locale.
     *
     * @param is the {@link java.io.InputStream input stream} from where the
     * report object is loaded
     * @param isXmlReport states if the report object is stored in an XML file
     * @param isExitOnClose states if the currently running JVM is terminated
     * upon exiting the report viewer
     * @param locale is the locale to be used to load certain strings like the
     * <i>page</i> word
     */
    public JFLJasperViewer(InputStream is, boolean isXmlReport, boolean isExitOnClose, Locale locale) throws JRException {
        if (locale != null) {
            setLocale(locale);
        }

        this.isExitOnClose = isExitOnClose;
        init();
        viewer = new JFLJRViewer(is, isXmlReport, locale);
        pnlMain.add(viewer, BorderLayout.CENTER);
    }

    /**
     * Construct the JasperViewer from a JasperPrint object with an option of
     * closing the entire application when this viewer exits and a custom
     * locale.
     *
     * @param jasperPrint is the
     * {@link net.sf.jasperreports.engine.JasperPrint JasperPrint} object to
     * display
     * @param isExitOnClose states if the currently running JVM is terminated
     * upon exiting the report viewer
     * @param locale is the locale to be used to load certain strings like the
     * <i>page</i> word
     */
    public JFLJasperViewer(JasperPrint jasperPrint, boolean isExitOnClose, Locale locale) {
        if (locale != null) {
            setLocale(locale);
        }

        this.isExitOnClose = isExitOnClose;
        init();
        viewer = new JFLJRViewer(jasperPrint, locale);
        pnlMain.add(viewer, BorderLayout.CENTER);
    }

    private void init() {
        // Modal, so setVisible(true) blocks the calling thread until the dialog is hidden or
        // disposed.
        setModal(true);
        pnlMain = new JPanel();

        setTitle("RDL-250 - Visualizador relatórios");
        // The icon is loaded from a classpath resource bundled with the application.
        setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/com/brisaro/rdl250/images/jfl_32x32.png"))); // NOI18N

        // Closing the window goes through exitForm, so isExitOnClose decides between ending the
        // JVM and disposing the dialog.
        addWindowListener(new WindowAdapter() {
            @Override
            public final void windowClosing(WindowEvent evt) {
                exitForm();
            }
        });

        pnlMain.setLayout(new BorderLayout());
        getContentPane().add(pnlMain, BorderLayout.CENTER);

        // pack() lays out the components first. The setSize below then replaces the packed size.
        pack();

        // ocupa a tela inteira
        Toolkit kit = Toolkit.getDefaultToolkit();
        Dimension screenSize = kit.getScreenSize();
        // Width and height are taken from the full screen size, so the dialog covers the whole
        // screen.
        int h = screenSize.height;
        int w = screenSize.width;
        setSize(new Dimension(w, h));
        // Since w and h equal the screen size, both offsets are 0. For example, a 1920x1080 screen
        // places the dialog at (0, 0).
        setLocation((screenSize.width - w) / 2, (screenSize.height - h) / 2);
    }

    /**
     * If isExitOnClose is true, the JVM ends with status 0. Otherwise the dialog is hidden, its
     * report is cleared and it is disposed. After that, viewer is null, so the zoom methods must
     * not be called again.
     */
    void exitForm() {

        if (isExitOnClose) {
            System.exit(0);

        } else {
            setVisible(false);
            // clear() has to be called before the reference is dropped, because nothing else holds
            // the viewer.
            viewer.clear();
            viewer = null;
            getContentPane().removeAll();
            dispose();
        }
    }

    /**
     * Set the zoom ratio for the report page display.
     *
     * @param zoomRatio the zoom ratio to be used in displaying the document
     */
    public void setZoomRatio(float zoomRatio) {
        // Requires a viewer that is still open; after exitForm, viewer is null.
        viewer.setZoomRatio(zoomRatio);
    }

    /**
     * Set the report page zoom ratio to fit page width.
     */
    public void setFitWidthZoomRatio() {
        // Requires a viewer that is still open; after exitForm, viewer is null.
        viewer.setFitWidthZoomRatio();
    }

    /**
     * Set the report page zoom ratio to fit the entire page in the viewer
     * window.
     */
    public void setFitPageZoomRatio() {
        // Requires a viewer that is still open; after exitForm, viewer is null.
        viewer.setFitPageZoomRatio();
    }

    /**
     * Starts the viewer application from command line. This application takes
     * one parameter which is the report object file name.
     *
     * @param args the names of report object files (only one in this
     * implementation)
     */
    public static void main(String[] args) {
        String fileName = null;
        boolean isXmlReport = false;

        // When several file names are given, the last one wins. "-F" is cut off the front, so
        // "-Freport.jrprint" gives "report.jrprint". The "-XML" test runs first, so an argument
        // starting with it is never taken as a file name.
        for (int i = 0; i < args.length; i++) {
            if (args[i].startsWith("-XML")) {
                isXmlReport = true;
            } else if (args[i].startsWith("-F")) {
                fileName = args[i].substring(2);
            } else {
                fileName = args[i];
            }
        }

        // With no file name, the usage text is printed and no window is opened.
        if (fileName == null) {
            System.out.println("JasperViewer usage:");
            System.out.println("\tjava JasperViewer [-XML] file");
            return;
        }

        // A name ending in ".jrpxml" is treated as XML even without the -XML flag.
        if (!isXmlReport && fileName.endsWith(".jrpxml")) {
            isXmlReport = true;
        }

        try {
            // Opened with isExitOnClose true. If loading fails, the stack trace is printed and the
            // JVM exits with status 1.
            viewReport(fileName, isXmlReport, true);

        } catch (JRException e) {
            e.printStackTrace();
            System.exit(1);
        }
    }

    /**
     * Display the report object contained in a file in a Swing window.
     * Application is terminated when the window is closed.
     *
     * @param fileName the name of the file contianing the report object to
     * display
     * @param isXmlReport states if the report object is stored in an XML file
     */
    public static void viewReport(String fileName, boolean isXmlReport) throws JRException {
        // The two-argument overloads always end the application when the window closes.
        viewReport(fileName, isXmlReport, true);
    }

    /**
     * Display the report object contained in an input stream in a Swing window.
     * Application is terminated when the window is closed.
     *
     * @param is the {@link java.io.InputStream input stream} from which the
     * report object is loaded
     * @param isXmlReport states if the report object is stored in an XML file
     */
    public static void viewReport(InputStream is, boolean isXmlReport) throws JRException {
        // Ends the application when the window closes.
        viewReport(is, isXmlReport, true);
    }

    /**
     * Displays a JasperPrint object in a Swing window. Application is
     * terminated when the window is closed.
     *
     * @param jPrint the JasperPrint object to be displayed
     */
    public static void viewReport(JasperPrint jPrint) {
        // Ends the application when the window closes. GerarRelatorio uses the two-argument form
        // with false instead.
        viewReport(jPrint, true);
    }

    /**
     * Displays the report object contained in a file in a Swing window. An
     * option of terminating the JVM is given upon closing the viewer window.
     *
     * @param fileName the name of the file contianing the report object to
     * display
     * @param isXmlReport states if the report object is stored in an XML file
     * @param isExitOnClose states if the currently running JVM is terminated
     * upon exiting the report viewer
     */
    public static void viewReport(String fileName, boolean isXmlReport, boolean isExitOnClose) throws JRException {
        // A null locale keeps the default locale.
        viewReport(fileName, isXmlReport, isExitOnClose, null);
    }

    /**
     * Displays the report object contained in an input stream in a Swing
     * window. An option of terminating the JVM is given upon closing the viewer
     * window.
     *
     * @param is the {@link java.io.InputStream input stream} from which the
     * report object is loaded
     * @param isXmlReport states if the report object is stored in an XML file
     * @param isExitOnClose states if the currently running JVM is terminated
     * upon exiting the report viewer
     */
    public static void viewReport(InputStream is, boolean isXmlReport, boolean isExitOnClose) throws JRException {
        // A null locale keeps the default locale.
        viewReport(is, isXmlReport, isExitOnClose, null);
    }

    /**
     * Displays a JasperPrint object in a Swing window. An option of closing the
     * running JVM is given upon exiting the report viewer.
     *
     * @param jPrint the JasperPrint object to be displayed
     * @param isExitOnClose states if the currently running JVM is terminated
     * upon exiting the report viewer
     */
    public static void viewReport(JasperPrint jPrint, boolean isExitOnClose) {
        // A null locale keeps the default locale.
        viewReport(jPrint, isExitOnClose, null);
    }

    /**
     * Displays the report object contained in a file in a Swing window. An
     * option of terminating the JVM is given upon closing the viewer window and
     * also a custom locale.
     *
     * @param fileName the name of the file contianing the report object to
     * display
     * @param isXmlReport states if the report object is stored in an XML file
     * @param isExitOnClose states if the currently running JVM is terminated
     * upon exiting the report viewer
     * @param locale is the locale to be used to load certain strings like the
     * <i>page</i> word
     */
    public static void viewReport(String fileName, boolean isXmlReport, boolean isExitOnClose, Locale locale) throws JRException {
        JFLJasperViewer jasperViewer = new JFLJasperViewer(fileName, isXmlReport, isExitOnClose, locale);
        // Because the dialog is modal, this call returns only after the window is closed, unless
        // closing ends the JVM.
        jasperViewer.setVisible(true);
    }

    /**
     * Displays the report object contained input stream in a Swing window. An
     * option of terminating the JVM is given upon closing the viewer window and
     * also a custom locale.
     *
     * @param is the {@link java.io.InputStream input stream} from which the
     * report object is loaded
     * @param isXmlReport states if the report object is stored in an XML file
     * @param isExitOnClose states if the currently running JVM is terminated
     * upon exiting the report viewer
     * @param locale is the locale to be used to load certain strings like the
     * <i>page</i> word
     */
    public static void viewReport(InputStream is, boolean isXmlReport, boolean isExitOnClose, Locale locale) throws JRException {
        JFLJasperViewer jasperViewer = new JFLJasperViewer(is, isXmlReport, isExitOnClose, locale);
        // Blocks until the modal dialog is closed.
        jasperViewer.setVisible(true);
    }

    /**
     * Displays a JasperPrint object in a Swing window. An option of
     * terminating the JVM is given upon closing the viewer window and also a
     * custom locale.
     *
     * @param jPrint the JasperPrint object to be displayed
     * @param isExitOnClose states if the currently running JVM is terminated
     * upon exiting the report viewer
     * @param locale is the locale to be used to load certain strings like the
     * <i>page</i> word
     */
    public static void viewReport(JasperPrint jPrint, boolean isExitOnClose, Locale locale) {
        JFLJasperViewer jasperViewer = new JFLJasperViewer(jPrint, isExitOnClose, locale);
        // Blocks until the modal dialog is closed. GerarRelatorio.viewReport waits here too.
        jasperViewer.setVisible(true);
    }
}
