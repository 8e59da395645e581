/*
 * Test helpers shared by the test classes: JDBC access to the local Firebird database, reflection
 * to read private fields, polling waits for Swing windows and message boxes, and a simulated panel
 * on the far end of a socat pseudo-terminal pair. pty must run before enviaBytes or enviaCentral,
 * since it opens the central stream. Frames the program sends go through a daemon reader thread
 * into the recebidos queue, which recebeCentral and semFramesNaCentral drain.
 */
package com.brisaro.rdl250;

import static org.junit.Assert.fail;

import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Apoio aos testes: o banco RDL250DB.FDB (Firebird rodando), um par de pseudo-terminais do socat
 * e a central simulada pelo próprio teste na outra ponta.
 */
public class Apoio {

    /**
     * Absolute paths of the two socat links; PORTA is the end the program opens through gnu.io.
     */
    public static final String PORTA = new File("target/ttyPrograma").getAbsolutePath();
    private static final String CENTRAL = new File("target/ttyCentral").getAbsolutePath();

    private static OutputStream central;
    /**
     * Filled by the reader thread started in pty, with one int array per frame, in arrival order.
     */
    private static final BlockingQueue<int[]> recebidos = new LinkedBlockingQueue<int[]>();

    /**
     * Each helper opens its own connection and closes it with try-with-resources, so no connection
     * is held between calls.
     */
    public static Connection conexao() throws Exception {
        return DriverManager.getConnection("jdbc:firebirdsql://localhost:3050/"
                + System.getProperty("user.dir") + "/RDL250DB.FDB", "SYSDBA", "masterkey");
    }

    /** Esvazia EVENTO e BATERIABAIXA. */
    public static void limpaBanco() throws Exception {
        try (Connection c = conexao()) {
            c.createStatement().execute("DELETE FROM EVENTO");
            c.createStatement().execute("DELETE FROM BATERIABAIXA");
        }
    }

    public static void executa(String sql, Object... valores) throws Exception {
        try (Connection c = conexao(); PreparedStatement ps = c.prepareStatement(sql)) {
            // JDBC parameters are 1-based, so value i binds to placeholder i + 1.
            for (int i = 0; i < valores.length; i++) {
                ps.setObject(i + 1, valores[i]);
            }
            ps.execute();
        }
    }

    /**
     * Returns every row as a list of column values in select order; a query with no rows gives an
     * empty list.
     */
    public static List<List<Object>> consulta(String sql, Object... valores) throws Exception {
        List<List<Object>> linhas = new ArrayList<List<Object>>();
        try (Connection c = conexao(); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < valores.length; i++) {
                ps.setObject(i + 1, valores[i]);
            }
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                List<Object> linha = new ArrayList<Object>();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    linha.add(rs.getObject(i));
                }
                linhas.add(linha);
            }
        }
        return linhas;
    }

    /** Lê um campo privado, procurando também nas superclasses. */
    @SuppressWarnings("unchecked")
    public static <T> T campo(Object o, String nome) throws Exception {
        // Starts at the runtime class and walks up, so a field declared in a subclass wins over
        // one of the same name higher up; if no class has it, NoSuchFieldException is thrown.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(nome);
                f.setAccessible(true);
                return (T) f.get(o);
            } catch (NoSuchFieldException e) {
                // segue para a superclasse
            }
        }
        throw new NoSuchFieldException(nome);
    }

    public interface Condicao {
        boolean ok() throws Exception;
    }

    /**
     * Checks before each sleep, up to 100 times at 100 ms, so a condition that is already true
     * returns at once and one that stays false fails after about 10 seconds.
     */
    public static void espera(String oQue, Condicao condicao) throws Exception {
        for (int i = 0; i < 100; i++) {
            if (condicao.ok()) {
                return;
            }
            Thread.sleep(100);
        }
        fail("esperava " + oQue);
    }

    /** Espera uma janela visível deste tipo e a devolve. */
    public static <T extends Window> T janela(Class<T> tipo) throws Exception {
        final List<T> achada = new ArrayList<T>();
        espera("a janela " + tipo.getSimpleName(), () -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && tipo.isInstance(w)) {
                    // add returns true, which ends the wait with exactly one window in the list.
                    return achada.add(tipo.cast(w));
                }
            }
            return false;
        });
        return achada.get(0);
    }

    /** Espera a caixa de mensagem com este texto, devolve-a e a fecha. */
    public static JOptionPane fechaMensagem(String texto) throws Exception {
        final JOptionPane[] achada = new JOptionPane[1];
        espera("a mensagem " + texto, () -> {
            for (Window w : Window.getWindows()) {
                // A dialog built by JOptionPane holds the pane as the first child of its content
                // pane; that is how message boxes are told apart from other dialogs.
                if (w.isShowing() && w instanceof JDialog
                        && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
                    JOptionPane p = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
                    if (String.valueOf(p.getMessage()).contains(texto)) {
                        achada[0] = p;
                        return true;
                    }
                }
            }
            return false;
        });
        // Setting the value on the event thread makes the JOptionPane dialog close itself, which
        // releases the code blocked in showMessageDialog.
        SwingUtilities.invokeAndWait(() -> achada[0].setValue(JOptionPane.OK_OPTION));
        return achada[0];
    }

    /**
     * Cria (uma vez) o par de pseudo-terminais: o programa abre PORTA pelo gnu.io e o teste faz a
     * central em CENTRAL.
     */
    public static synchronized void pty() throws Exception {
        // Runs only once per JVM: later calls find central set and return.
        if (central != null) {
            return;
        }
        // Set before any port lookup so that gnu.io lists the pseudo-terminal path among its
        // serial ports.
        System.setProperty("gnu.io.rxtx.SerialPorts", PORTA);
        final Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + CENTRAL,
                "pty,raw,echo=0,link=" + PORTA).inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(socat::destroy));
        // socat creates the links in the background, so both must exist before they are opened.
        espera("o socat", () -> new File(CENTRAL).exists() && new File(PORTA).exists());
        central = new FileOutputStream(CENTRAL);
        final InputStream in = new FileInputStream(CENTRAL);
        Thread leitor = new Thread(() -> {
            try {
                while (true) {
                    // Skips bytes until the 0x4A start byte. The next byte is the length L and the
                    // frame is L + 2 long; for example, 4A 03 gives a 5-slot array and three more
                    // reads.
                    if (in.read() != 0x4A) {
                        continue;
                    }
                    int[] f = new int[in.read() + 2];
                    f[0] = 0x4A;
                    f[1] = f.length - 2;
                    for (int i = 2; i < f.length; i++) {
                        f[i] = in.read();
                    }
                    recebidos.add(f);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // Marked daemon so the blocking reader does not keep the JVM alive after the tests.
        leitor.setDaemon(true);
        leitor.start();
    }

    /** A central envia um frame: 0x4A, tamanho - 2, comando, 0, dados, XOR. */
    public static void enviaCentral(int comando, int... dados) throws Exception {
        // Five fixed bytes plus the data. Data starts at index 4 and index 3 stays 0. With comando
        // 0x08 and no data the frame is 4A 03 08 00 0B, since 3 ^ 8 ^ 0 = 0x0B.
        byte[] f = new byte[dados.length + 5];
        f[0] = 0x4A;
        f[1] = (byte) (f.length - 2);
        f[2] = (byte) comando;
        for (int i = 0; i < dados.length; i++) {
            f[i + 4] = (byte) dados[i];
        }
        f[f.length - 1] = (byte) xor(f);
        enviaBytes(f);
    }

    public static void enviaBytes(byte[] b) throws Exception {
        // Requires pty to have run; before that, central is null.
        central.write(b);
        central.flush();
    }

    /** XOR de todos os bytes após o 0x4A, menos o último. */
    public static int xor(byte[] f) {
        int t = 0;
        for (int i = 1; i < f.length - 1; i++) {
            // Masking with 0xFF stops bytes of 0x80 and above from sign-extending into the int.
            t ^= f[i] & 0xFF;
        }
        return t;
    }

    /** O próximo frame que a central recebeu do programa. */
    public static int[] recebeCentral() throws Exception {
        // Waits up to 10 seconds; fail throws, so null is never returned.
        int[] f = recebidos.poll(10, TimeUnit.SECONDS);
        if (f == null) {
            fail("a central não recebeu nenhum frame");
        }
        return f;
    }

    public static void semFramesNaCentral() throws Exception {
        // Gives frames still in transit 300 ms to arrive, then drops everything queued so the next
        // recebeCentral sees only new frames.
        Thread.sleep(300);
        recebidos.clear();
    }
}
