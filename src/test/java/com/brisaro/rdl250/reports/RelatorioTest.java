/*
 * Tests the event report from end to end. With an empty EVENTO table the report button only raises
 * a no-pages message. With two rows it opens a JFLJasperViewer, and the test checks every field on
 * the viewer's first page. a_relatorioDeEventos saves that JasperPrint to ARQUIVO and
 * b_visualizadorAbreArquivoSalvo opens the same file through JFLJasperViewer.main, so the methods
 * run in name order and b depends on a having run.
 */
package com.brisaro.rdl250.reports;

import static com.brisaro.rdl250.Apoio.campo;
import static com.brisaro.rdl250.Apoio.janela;
import static com.brisaro.rdl250.Apoio.executa;
import static com.brisaro.rdl250.Apoio.fechaMensagem;
import static com.brisaro.rdl250.Apoio.limpaBanco;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brisaro.rdl250.util.JFLJasperViewer;
import com.brisaro.rdl250.view.MainFrame;

import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.util.JRSaver;
import net.sf.jasperreports.swing.JRViewerController;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Relatório de eventos pela janela principal e JFLJasperViewer.main com o arquivo salvo.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RelatorioTest {

    /**
     * Written by a_relatorioDeEventos and read by b_visualizadorAbreArquivoSalvo, so b fails if a
     * did not run first.
     */
    private static final String ARQUIVO = "target/eventos.jrprint";

    private static JasperPrint relatorio(JFLJasperViewer v) throws Exception {
        // Reaches the report on screen through the viewer's field named viewer and that object's
        // viewerContext, a JRViewerController that holds the filled JasperPrint.
        return ((JRViewerController) campo(campo(v, "viewer"), "viewerContext")).getJasperPrint();
    }

    private static List<String> textos(JasperPrint print) {
        List<String> textos = new ArrayList<String>();
        // Only the first page is read, and elements that are not text, such as lines or images,
        // are skipped.
        for (JRPrintElement e : print.getPages().get(0).getElements()) {
            if (e instanceof JRPrintText) {
                // getFullText is what gets compared, so the trailing spaces of padded names such
                // as "JOAO        " must survive into the print.
                textos.add(((JRPrintText) e).getFullText());
            }
        }
        return textos;
    }

    @Test
    public void a_relatorioDeEventos() throws Exception {
        limpaBanco();
        MainFrame frame = new MainFrame();
        JButton botao = campo(frame, "jButtonRelatorio");
        SwingUtilities.invokeLater(botao::doClick);
        // invokeLater keeps the test thread free to close the modal message that the click raises;
        // with no rows no viewer opens.
        fechaMensagem("O relatório não possui nenhuma página!");

        // Columns in order: id, user, 12-character name, date and time, relay and type; the relay
        // numbers appear in the report as the texts "1" and "2".
        executa("INSERT INTO EVENTO VALUES (?, ?, ?, ?, ?, ?)", 0, "005", "JOAO        ", "15/04 10:53", 1, "Senha");
        executa("INSERT INTO EVENTO VALUES (?, ?, ?, ?, ?, ?)", 1, "01", "PORTA       ", "16/04 08:05", 2, "Sensor");
        SwingUtilities.invokeLater(botao::doClick);
        JFLJasperViewer v = janela(JFLJasperViewer.class);
        JasperPrint print = relatorio(v);
        List<String> textos = textos(print);
        assertTrue(textos.toString(), textos.containsAll(Arrays.asList(
                "005", "JOAO        ", "15/04 10:53", "1", "Senha", "01", "PORTA       ", "16/04 08:05", "2", "Sensor")));
        // Saved here so that b_visualizadorAbreArquivoSalvo can open the same print from disk.
        JRSaver.saveObject(print, ARQUIVO);
        // A conexão usada no preenchimento foi fechada.
        assertTrue(((Connection) campo(new GerarRelatorio(), "connection")).isClosed());

        // Fechar o visualizador não fecha o programa.
        SwingUtilities.invokeAndWait(() -> v.dispatchEvent(new WindowEvent(v, WindowEvent.WINDOW_CLOSING)));
        // The viewer is no longer displayable while the main frame still is, so closing the viewer
        // disposes only itself.
        assertTrue(!v.isDisplayable() && frame.isDisplayable());
        frame.dispose();
    }

    @Test
    public void b_visualizadorAbreArquivoSalvo() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream saida = new ByteArrayOutputStream();
        System.setOut(new PrintStream(saida, true));
        // With no arguments main prints its usage to standard output, captured here by swapping
        // System.out and restored before the assertion.
        JFLJasperViewer.main(new String[0]);
        System.setOut(out);
        assertTrue(saida.toString().contains("usage"));

        // main runs on its own thread because the test must find and close the viewer it opens;
        // the test then requires that thread to end within five seconds of the viewer's disposal.
        Thread main = new Thread(() -> JFLJasperViewer.main(new String[]{ARQUIVO}));
        main.start();
        JFLJasperViewer v = janela(JFLJasperViewer.class);
        assertTrue(textos(relatorio(v)).contains("PORTA       "));
        SwingUtilities.invokeAndWait(v::dispose);
        main.join(5000);
        assertEquals(false, main.isAlive());
    }
}
