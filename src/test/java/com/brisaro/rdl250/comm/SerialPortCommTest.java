package com.brisaro.rdl250.comm;

import static com.brisaro.rdl250.Apoio.enviaBytes;
import static org.junit.Assert.assertEquals;

import com.brisaro.rdl250.Apoio;

import gnu.io.CommPortIdentifier;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Montagem dos frames recebidos pela porta serial (pseudo-terminal do socat).
 */
public class SerialPortCommTest {

    private final SerialPortComm serial = new SerialPortComm();
    private final BlockingQueue<String> frames = new LinkedBlockingQueue<String>();

    @Before
    public void abre() throws Exception {
        Apoio.pty();
        serial.addListener(p -> frames.add(new String(p)));
        serial.openSerialCommPort(CommPortIdentifier.getPortIdentifier(Apoio.PORTA));
    }

    @After
    public void fecha() {
        serial.close();
    }

    private String proximo() throws Exception {
        return frames.poll(3, TimeUnit.SECONDS);
    }

    @Test
    public void framesPartidosErradosEComLixo() throws Exception {
        // Um frame que chega em duas partes é juntado.
        enviaBytes(new byte[]{0x4A, 4, 0x06});
        Thread.sleep(300);
        enviaBytes(new byte[]{0, 0x02, 0x00});
        assertEquals("\u004A\u0004\u0006\u0000\u0002\u0000", proximo());

        // Um frame e o começo do seguinte na mesma leitura: os dois chegam.
        enviaBytes(new byte[]{0x4A, 3, 0x14, 0, 0x17, 0x4A, 3});
        Thread.sleep(300);
        enviaBytes(new byte[]{0x12, 0, 0x11});
        assertEquals("\u004A\u0003\u0014\u0000\u0017", proximo());
        assertEquals("\u004A\u0003\u0012\u0000\u0011", proximo());

        // Bytes antes do 0x4A são pulados.
        enviaBytes(new byte[]{0x11, (byte) 0xFF, 0x4A, 3, 0x14, 0, (byte) 0x80});
        assertEquals("\u004A\u0003\u0014\u0000\u0080", proximo());
        enviaBytes(new byte[]{0x4A, 3, 0x12, 0, 0x11});
        assertEquals("\u004A\u0003\u0012\u0000\u0011", proximo());
    }
}
