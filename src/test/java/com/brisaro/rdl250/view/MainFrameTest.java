/*
 * Checks what a new MainFrame shows from the database, and that the default-programming button
 * resets every programming field. The first test clears the tables and inserts two events and one
 * low-battery user before building the frame, because the window reads them when it is
 * constructed.
 */
package com.brisaro.rdl250.view;

import static com.brisaro.rdl250.Apoio.campo;
import static com.brisaro.rdl250.Apoio.executa;
import static com.brisaro.rdl250.Apoio.limpaBanco;
import static org.junit.Assert.assertEquals;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * Início da janela principal e programação padrão.
 */
public class MainFrameTest {

    @Test
    public void inicioMostraEventosTotalEBateriaBaixa() throws Exception {
        limpaBanco();
        // Ids 0 and 1 decide the display order; only user 005 is marked with low battery.
        executa("INSERT INTO EVENTO VALUES (?, ?, ?, ?, ?, ?)", 0, "005", "JOAO        ", "15/04 10:53", 1, "Senha");
        executa("INSERT INTO EVENTO VALUES (?, ?, ?, ?, ?, ?)", 1, "01", "PORTA       ", "16/04 08:05", 2, "Sensor");
        executa("INSERT INTO BATERIABAIXA VALUES (?, ?)", "005", "JOAO        ");

        MainFrame frame = new MainFrame();

        JTable tabela = campo(frame, "jTableEventos");
        assertEquals(2, tabela.getRowCount());
        // O maior id vem primeiro.
        assertEquals("01", tabela.getValueAt(0, 0));
        assertEquals("PORTA       ", tabela.getValueAt(0, 1));
        assertEquals("16/04 08:05", tabela.getValueAt(0, 2));
        // The relay column holds the integer, not its text.
        assertEquals(2, tabela.getValueAt(0, 3));
        assertEquals("Sensor", tabela.getValueAt(0, 4));
        assertEquals("005", tabela.getValueAt(1, 0));
        assertEquals("Total de eventos: 2", ((JLabel) campo(frame, "jLabelTotalEventos")).getText());
        JList bateria = campo(frame, "jListBateriaBaixa");
        assertEquals(1, bateria.getModel().getSize());
        // The list joins user and name with " - ", and the name keeps its padding.
        assertEquals("005 - JOAO        ", bateria.getModel().getElementAt(0));
        frame.dispose();
    }

    @Test
    public void programacaoPadraoPreencheOsCampos() throws Exception {
        MainFrame frame = new MainFrame();
        ((JComboBox) campo(frame, "jComboBoxRele1")).setSelectedIndex(2);

        ((JButton) campo(frame, "jButtonProgPadrao")).doClick();

        assertEquals("5678", ((JTextField) campo(frame, "jTextFieldSenha")).getText());
        assertEquals(0, ((JComboBox) campo(frame, "jComboBoxRele1")).getSelectedIndex());
        assertEquals(0, ((JComboBox) campo(frame, "jComboBoxRele2")).getSelectedIndex());
        assertEquals("060", ((JTextField) campo(frame, "jTextFieldTempo1")).getText());
        assertEquals("060", ((JTextField) campo(frame, "jTextFieldTempo2")).getText());
        // Both messages fill exactly 16 characters, the width each message takes in the
        // programming frames.
        assertEquals("  JFL  ALARMES  ", ((JTextField) campo(frame, "jTextFieldMsg1")).getText());
        assertEquals("    RDL-250     ", ((JTextField) campo(frame, "jTextFieldMsg2")).getText());
        assertEquals("0", ((JTextField) campo(frame, "jTextFieldOpGerais")).getText());
        frame.dispose();
    }
}
