package com.brisaro.rdl250.delegate;

import static com.brisaro.rdl250.Apoio.campo;
import static com.brisaro.rdl250.Apoio.limpaBanco;
import static com.brisaro.rdl250.Apoio.xor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.brisaro.rdl250.view.MainFrame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Regras do RDL250Delegate: decodificação do evento, checksum e montagem dos frames, layout da
 * programação. Os frames enviados são guardados em vez de ir para a porta.
 */
public class RDL250DelegateTest {

    private static MainFrame frame;
    private static final List<byte[]> enviados = new ArrayList<byte[]>();
    private static RDL250Delegate delegate;

    @BeforeClass
    public static void abre() throws Exception {
        limpaBanco();
        frame = new MainFrame();
        delegate = new RDL250Delegate(frame) {
            @Override
            public void transmit(byte[] cmd) {
                enviados.add(cmd);
            }
        };
    }

    @AfterClass
    public static void fecha() {
        frame.dispose();
    }

    /** Recebe um EVENTO e devolve a linha que aparece no topo da tabela. */
    private static List<Object> evento(int b4, int b5, int b6, int b7) throws Exception {
        char[] cmd = new char[21];
        cmd[0] = 0x4A;
        cmd[1] = 19;
        cmd[2] = 0x04;
        cmd[4] = (char) b4;
        cmd[5] = (char) b5;
        cmd[6] = (char) b6;
        cmd[7] = (char) b7;
        "MARIA       ".getChars(0, 12, cmd, 8);
        delegate.receiveCommand(cmd);
        JTable tabela = campo(frame, "jTableEventos");
        List<Object> linha = new ArrayList<Object>();
        for (int i = 0; i < 5; i++) {
            linha.add(tabela.getValueAt(0, i));
        }
        return linha;
    }

    @Test
    public void decodificacaoDoEvento() throws Exception {
        // Dia 15, mês 4 (bit 7 de cmd[5] limpo), 10:53, relé 1, usuário 5 com senha.
        assertEquals(Arrays.asList("005", "MARIA       ", "15/04 10:53", 1, "Senha"), evento(0x7A, 0x2B, 0x50, 5));
        // Bit 7 de cmd[5] é o bit baixo do mês; bit 3 de cmd[6] é o relé 2.
        assertEquals(Arrays.asList("005", "MARIA       ", "15/05 10:53", 2, "Senha"), evento(0x7A, 0xAB, 0x58, 5));
        // Valores máximos: 31/12 23:59.
        assertEquals("31/12 23:59", evento(0xFE, 0x5F, 0xB0, 5).get(2));
        // Bit 0 de cmd[6] é o bit 8 do usuário: 331 é o sensor "01"; 329 é controle remoto.
        List<Object> sensor = evento(0x7A, 0x2B, 0x55, 0x4B);
        assertEquals("01", sensor.get(0));
        assertEquals("Sensor", sensor.get(4));
        List<Object> controle = evento(0x7A, 0x2B, 0x55, 0x49);
        assertEquals("329", controle.get(0));
        assertEquals("Controle remoto", controle.get(4));
        assertEquals("255", evento(0x7A, 0x2B, 0x50, 0xFF).get(0));
    }

    @Test
    public void framesComTamanhoEChecksum() {
        enviados.clear();
        delegate.sendCommand(RDL250Delegate.START, null);
        delegate.sendCommand(RDL250Delegate.END, null);
        delegate.sendCommand(0x07, null);
        delegate.sendCommand(RDL250Delegate.ACK, new int[]{0x08});
        delegate.sendCommand(RDL250Delegate.NAK, new int[]{0x04});
        delegate.sendCommand(0x13, new int[]{0x17, 0x12, 0x26, 0x21, 0x59, 0x01});
        assertArrayEquals(new byte[]{0x4A, 3, 0x02, 0, 0x01}, enviados.get(0));
        assertArrayEquals(new byte[]{0x4A, 3, 0x03, 0, 0x00}, enviados.get(1));
        assertArrayEquals(new byte[]{0x4A, 4, 0x15, 0, 0x04, 0x15}, enviados.get(4));
        for (byte[] f : enviados) {
            assertEquals(0x4A, f[0]);
            assertEquals(f.length - 2, f[1]);
            assertEquals(xor(f), f[f.length - 1] & 0xFF);
        }
    }

    @Test
    public void programacaoEm45Bytes() {
        enviados.clear();
        delegate.montaProgramacao("12ab", 1, 3, "005", "250", "MENSAGEM  UM    ", "MENSAGEM DOIS   ", 7);
        byte[] f = enviados.get(0);
        assertEquals(50, f.length);
        assertEquals(48, f[1]);
        assertEquals(RDL250Delegate.ALTERA_PROG, f[2]);
        // Senha, relé 1 (modo + 1, tempo), relé 2.
        assertArrayEquals(new byte[]{0x12, (byte) 0xAB, 2, 5, 4, (byte) 250}, Arrays.copyOfRange(f, 4, 10));
        // Data e hora: cada número em decimal lido como hex (23 vai como 0x23).
        for (int i = 10; i < 16; i++) {
            Integer.parseInt(String.format("%02x", f[i]));
        }
        assertEquals("MENSAGEM  UM    ", new String(f, 16, 16));
        assertEquals("MENSAGEM DOIS   ", new String(f, 32, 16));
        assertEquals(7, f[48]);
        assertEquals(xor(f), f[49] & 0xFF);
    }
}
