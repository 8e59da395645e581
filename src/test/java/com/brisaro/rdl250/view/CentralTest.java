/*
 * Drives the program's serial protocol through the main window, with the test playing the central
 * at the other end of a pseudo-terminal. It reads the program's frames with recebeCentral and
 * writes its own with enviaCentral. Every frame is 0x4A, length minus 2, command, 0, payload, and
 * an XOR of the bytes between 0x4A and the checksum, as the expected arrays spell out. One
 * MainFrame serves every test and the database is cleared once, so event ids, table rows and
 * programming fields carry over from one test to the next.
 */
package com.brisaro.rdl250.view;

import static com.brisaro.rdl250.Apoio.campo;
import static com.brisaro.rdl250.Apoio.conexao;
import static com.brisaro.rdl250.Apoio.consulta;
import static com.brisaro.rdl250.Apoio.enviaCentral;
import static com.brisaro.rdl250.Apoio.espera;
import static com.brisaro.rdl250.Apoio.fechaMensagem;
import static com.brisaro.rdl250.Apoio.limpaBanco;
import static com.brisaro.rdl250.Apoio.recebeCentral;
import static com.brisaro.rdl250.Apoio.semFramesNaCentral;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.brisaro.rdl250.Apoio;

import gnu.io.CommPort;
import gnu.io.CommPortIdentifier;

import java.sql.Connection;
import java.util.Arrays;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.hibernate.Session;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Conexão, eventos, data e hora, 0x14, programação e desconexão, pela janela principal, com o teste fazendo a central na outra ponta do pseudo-terminal.
 * Os testes seguem a ordem dos nomes: a conexão de b_conectaComNakDepoisAck serve aos seguintes.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CentralTest {

    /**
     * Opened once in abre and disposed in fecha; every test reads and changes this window's state.
     */
    private static MainFrame frame;

    @BeforeClass
    public static void abre() throws Exception {
        Apoio.pty();
        limpaBanco();
        frame = new MainFrame();
    }

    @AfterClass
    public static void fecha() {
        frame.dispose();
    }

    private static void clica(String botao) throws Exception {
        // invokeLater lets the click open modal dialogs without blocking the test thread, which
        // then waits for them.
        final JButton b = campo(frame, botao);
        SwingUtilities.invokeLater(b::doClick);
    }

    private static String status() throws Exception {
        return ((JLabel) campo(frame, "jLabelStatus")).getText();
    }

    private static String texto(String campo) throws Exception {
        return ((JTextField) campo(frame, campo)).getText();
    }

    /** Conectar: o diálogo lista a porta do pseudo-terminal. */
    private static JButton dialogoOk() throws Exception {
        clica("jButtonConectar");
        PortaCommDialog dialogo = Apoio.janela(PortaCommDialog.class);
        assertEquals(Apoio.PORTA, ((JComboBox) campo(dialogo, "portComboBox")).getItemAt(0));
        // Returns OK without clicking it, so each caller decides what happens to the port before
        // the dialog is confirmed.
        return campo(dialogo, "okButton");
    }

    @Test
    public void a_portaQueNaoAbreMostraErro() throws Exception {
        // Nenhuma porta na lista.
        JButton ok = dialogoOk();
        PortaCommDialog vazio = Apoio.janela(PortaCommDialog.class);
        // Emptying the list on the EDT leaves OK with no port to open, so the program reports the
        // open error.
        SwingUtilities.invokeAndWait(((JComboBox) campo(vazio, "portComboBox"))::removeAllItems);
        SwingUtilities.invokeLater(ok::doClick);
        fechaMensagem("Erro ao abrir porta de comunicação");
        // This dialog must be gone before the second dialogoOk opens another one.
        espera("o diálogo fechado", () -> !vazio.isShowing());

        ok = dialogoOk();
        // Outro programa toma a porta antes do OK.
        CommPort ocupada = CommPortIdentifier.getPortIdentifier(Apoio.PORTA).open("teste", 1000);
        try {
            SwingUtilities.invokeLater(ok::doClick);
            assertNotNull(fechaMensagem("Erro ao abrir porta de comunicação").getIcon());
        } finally {
            // Released in finally so b_conectaComNakDepoisAck can open the port even if the
            // assertion fails.
            ocupada.close();
        }
    }

    @Test
    public void b_conectaComNakDepoisAck() throws Exception {
        semFramesNaCentral();
        SwingUtilities.invokeLater(dialogoOk()::doClick);
        // START is command 0x02 with no payload: length 3, checksum 3 ^ 0x02 ^ 0 = 0x01.
        assertArrayEquals(new int[]{0x4A, 3, 0x02, 0, 0x01}, recebeCentral());

        // NAK: o programa envia START de novo e fica desconectado.
        enviaCentral(0x15, 0x02);
        assertArrayEquals(new int[]{0x4A, 3, 0x02, 0, 0x01}, recebeCentral());
        espera("desconectado", () -> status().equals("Desconectado"));

        // ACK 0x06 naming command 0x02 accepts the repeated START.
        enviaCentral(0x06, 0x02);
        espera("conectado", () -> status().equals("Conectado"));
    }

    @Test
    public void c_eventoGravadoExibidoEConfirmado() throws Exception {
        // Usuário 5, relé 2, controle remoto, bateria baixa; 15/04 10:53.
        int[] evento = {0x7A, 0x2B, 0x50 | 0x08 | 0x04 | 0x02, 5,
            'J', 'O', 'A', 'O', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' '};
        // By the bit layout of the event date: day = 0x7A >> 3 = 15, month = (0x7A & 7) << 1 |
        // 0x2B >> 7 = 4, hour = (0x2B >> 2) & 0x1F = 10, minute = (0x2B & 3) << 4 | 0x5E >> 4 =
        // 53. Bits 0x08, 0x04 and 0x02 of the third byte are relay 2, type and low battery, and
        // its bit 0 is bit 8 of the user number.
        enviaCentral(0x04, evento);
        // The program acknowledges 0x04 with an ACK that names the command: checksum 4 ^ 0x06 ^ 0
        // ^ 0x04 = 0x06.
        assertArrayEquals(new int[]{0x4A, 4, 0x06, 0, 0x04, 0x06 ^ 0x04 ^ 4}, recebeCentral());

        // The first event gets id 0; the user is stored as three digits, the name with all 12
        // characters, relay 2, and the type text for bit 0x04.
        assertEquals(Arrays.asList(Arrays.asList(0, "005", "JOAO        ", "15/04 10:53", 2, "Controle remoto")),
                consulta("SELECT * FROM EVENTO"));
        JTable tabela = campo(frame, "jTableEventos");
        espera("o evento na tabela", () -> tabela.getRowCount() == 1);
        assertEquals("005", tabela.getValueAt(0, 0));
        espera("o total", () -> ((JLabel) campo(frame, "jLabelTotalEventos")).getText().equals("Total de eventos: 1"));
        // Low battery adds one BATERIABAIXA row for user 005.
        assertEquals(1, consulta("SELECT * FROM BATERIABAIXA WHERE NUMEROUSUARIO = ?", "005").size());

        // De novo com bateria baixa: continua uma linha só. Sem o bit: sai da tabela.
        enviaCentral(0x04, evento);
        // Each reply must be read off the line so that the next recebeCentral sees the reply that
        // follows.
        recebeCentral();
        assertEquals(1, consulta("SELECT * FROM BATERIABAIXA").size());
        // As sessões do Hibernate são fechadas.
        Object delegate = campo(frame, "delegate");
        assertFalse(((Session) campo(campo(delegate, "eventoDAO"), "session")).isOpen());
        assertFalse(((Session) campo(campo(delegate, "bateriaDAO"), "session")).isOpen());
        // Clearing the relay, type and battery bits gives relay 1, type Senha and no low battery,
        // which removes the user's BATERIABAIXA row; this third event takes id 2.
        evento[2] = 0x50;
        enviaCentral(0x04, evento);
        recebeCentral();
        assertEquals(0, consulta("SELECT * FROM BATERIABAIXA").size());
        assertEquals(Arrays.asList(Arrays.asList(2, "005", "JOAO        ", "15/04 10:53", 1, "Senha")),
                consulta("SELECT * FROM EVENTO WHERE IDEVENTO = 2"));
        // The table lists the newest event first, so the third event is row 0.
        espera("o último evento no topo", () -> tabela.getRowCount() == 3 && "Senha".equals(tabela.getValueAt(0, 4)));
    }

    @Test
    public void d_insercaoQueFalhaRespondeNak() throws Exception {
        // Outra transação grava o id que o programa vai usar; ao confirmar, a inserção do programa falha.
        try (Connection c = conexao()) {
            // With auto-commit off, id 3 stays uncommitted while the event arrives;
            // c_eventoGravadoExibidoEConfirmado used ids 0 to 2, so the program's next insert also
            // takes 3.
            c.setAutoCommit(false);
            c.createStatement().execute("INSERT INTO EVENTO (IDEVENTO) VALUES (3)");
            enviaCentral(0x04, 0x7A, 0x2B, 0x50, 5, 'J', 'O', 'A', 'O', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ');
            // The sleep keeps the conflicting row uncommitted while the program attempts its own
            // insert; the commit comes only after that wait.
            Thread.sleep(3000);
            c.commit();
        }
        // The failure is answered with NAK 0x15 naming command 0x04: checksum 4 ^ 0x15 ^ 0x04 =
        // 0x15.
        assertArrayEquals(new int[]{0x4A, 4, 0x15, 0, 0x04, 0x15 ^ 0x04 ^ 4}, recebeCentral());
        // A transação que falhou foi desfeita: nenhuma outra conexão tem transação aberta.
        assertEquals(Arrays.asList(Arrays.asList(0L)), consulta(
                "SELECT COUNT(*) FROM MON$TRANSACTIONS t JOIN MON$ATTACHMENTS a ON a.MON$ATTACHMENT_ID = t.MON$ATTACHMENT_ID"
                + " WHERE a.MON$SYSTEM_FLAG = 0 AND a.MON$ATTACHMENT_ID <> CURRENT_CONNECTION"));
    }

    @Test
    public void e_dataHoraEmDigitosHex() throws Exception {
        enviaCentral(0x12);
        // The 0x13 reply carries six payload bytes, so the frame is 4 + 6 + 1 = 11 bytes.
        int[] f = recebeCentral();
        Calendar agora = Calendar.getInstance();
        assertEquals(0x13, f[2]);
        assertEquals(11, f.length);
        // Each value travels as BCD: day 15 arrives as 0x15, and its hex text "15" parses back to
        // 15.
        assertEquals(agora.get(Calendar.DAY_OF_MONTH), Integer.parseInt(Integer.toHexString(f[4])));
        assertEquals(agora.get(Calendar.MONTH) + 1, Integer.parseInt(Integer.toHexString(f[5])));
        assertEquals(agora.get(Calendar.YEAR) - 2000, Integer.parseInt(Integer.toHexString(f[6])));
        // These ints bind to the double overload with a delta of 1, so an hour that turns over
        // between the reply and this check still passes.
        assertEquals(agora.get(Calendar.HOUR_OF_DAY), Integer.parseInt(Integer.toHexString(f[7])), 1);
    }

    @Test
    public void f_comando14Confirmado() throws Exception {
        enviaCentral(0x14);
        // 0x14 has no payload; the program only acknowledges it.
        assertArrayEquals(new int[]{0x4A, 4, 0x06, 0, 0x14, 0x06 ^ 0x14 ^ 4}, recebeCentral());
    }

    @Test
    public void g_lerProgramacao() throws Exception {
        clica("jButtonLerProg");
        // Reading the programming is command 0x07 with no payload; checksum 3 ^ 0x07 = 4.
        assertArrayEquals(new int[]{0x4A, 3, 0x07, 0, 0x03 ^ 0x07}, recebeCentral());

        int[] prog = new int[39];
        prog[0] = 0x05;
        prog[1] = 0x12;
        // Relay modes 2 and 3 appear below as combo indexes 1 and 2, and times 10 and 120 are
        // shown padded to three digits.
        prog[2] = 2;
        prog[3] = 10;
        prog[4] = 3;
        prog[5] = 120;
        String m1 = "CENTRAL DE TESTE", m2 = "  SEGUNDA LINHA ";
        for (int i = 0; i < 16; i++) {
            prog[6 + i] = m1.charAt(i);
            prog[22 + i] = m2.charAt(i);
        }
        prog[38] = 3;
        enviaCentral(0x08, prog);
        assertArrayEquals(new int[]{0x4A, 4, 0x06, 0, 0x08, 0x06 ^ 0x08 ^ 4}, recebeCentral());

        // O último campo que setaProg preenche.
        espera("a programação nos campos", () -> texto("jTextFieldOpGerais").equals("3"));
        // The two password bytes are shown as hex digits: 0x05 and 0x12 give "0512".
        assertEquals("0512", texto("jTextFieldSenha"));
        assertEquals(1, ((JComboBox) campo(frame, "jComboBoxRele1")).getSelectedIndex());
        assertEquals(2, ((JComboBox) campo(frame, "jComboBoxRele2")).getSelectedIndex());
        assertEquals("010", texto("jTextFieldTempo1"));
        assertEquals("120", texto("jTextFieldTempo2"));
        assertEquals(m1, texto("jTextFieldMsg1"));
        assertEquals(m2, texto("jTextFieldMsg2"));
    }

    @Test
    public void h_enviarProgramacaoAceitaERecusada() throws Exception {
        // Os campos vêm de g_lerProgramacao.
        clica("jButtonEnviarProg");
        int[] f = recebeCentral();
        // 45 payload bytes plus 5 of framing: password 2, relay modes and times 4, date and time
        // 6, two 16-character messages, then options.
        assertEquals(50, f.length);
        assertEquals(0x05, f[2]);
        // Frame indexes sit 4 past the payload index, so f[16] is the first character of message
        // 1, f[32] the first of message 2 and f[48] the options.
        assertArrayEquals(new int[]{0x05, 0x12, 2, 10, 3, 120}, Arrays.copyOfRange(f, 4, 10));
        assertEquals('C', f[16]);
        assertEquals(' ', f[32]);
        assertEquals(3, f[48]);
        // An ACK naming 0x05 makes the program show the acceptance message; the NAK below makes it
        // show the refusal.
        enviaCentral(0x06, 0x05);
        fechaMensagem("aceita");

        clica("jButtonEnviarProg");
        recebeCentral();
        enviaCentral(0x15, 0x05);
        fechaMensagem("recusada");
    }

    @Test
    public void i_desconectarEnviaEnd() throws Exception {
        clica("jButtonDesconectar");
        // END is command 0x03 with no payload, so its checksum 3 ^ 0x03 is 0.
        assertArrayEquals(new int[]{0x4A, 3, 0x03, 0, 0x03 ^ 0x03}, recebeCentral());
        espera("desconectado", () -> status().equals("Desconectado"));
        // A porta foi fechada: pode ser aberta de novo.
        CommPortIdentifier.getPortIdentifier(Apoio.PORTA).open("teste", 1000).close();
    }
}
