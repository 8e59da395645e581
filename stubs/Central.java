/*
 * Stand-in for the central (the device), for trying the program without one.
 * It is not the device's firmware: it speaks the program's serial frames on one end of a
 * pseudo-terminal pair made by socat; the program opens the other end through gnu.io.
 *
 *   java stubs/Central.java <pty>
 *
 * Frames both ways: 0x4A, total length minus 2, command, 0, payload, XOR checksum.
 * Every frame sent and received is printed in hex. Lines on standard input:
 *   evento <user 0-511> <relay 1|2> <type 0|1> <low battery 0|1> <name>   sends EVENTO (0x04) now
 *   hora        sends 0x12 (asks for the date/time; the program answers 0x13)
 *   x14         sends 0x14 (the program answers ACK 0x14)
 *   nakstart    answers the next START with NAK 0x02
 *   recusa      answers the next ALTERA_PROG with NAK 0x05
 */
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.time.LocalDateTime;

public class Central {

    static OutputStream out;
    static boolean nakStart, recusa;

    /** Programming held, in the 0x08 layout: password (2), relay 1 mode and time, relay 2 mode and time, msg1 (16), msg2 (16), options. */
    static int[] prog = new int[39];

    public static void main(String[] args) throws Exception {
        setProg(new int[] {0x12, 0x34, 1, 10, 2, 30}, "CENTRAL DE TESTE", "   STAND-IN     ", 3);
        InputStream in = new FileInputStream(args[0]);
        out = new FileOutputStream(args[0]);
        new Thread(() -> {
            try {
                recebe(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }).start();
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = console.readLine()) != null) {
            String[] w = line.trim().split("\\s+", 6);
            switch (w[0]) {
                case "evento":
                    evento(Integer.parseInt(w[1]), Integer.parseInt(w[2]), w[3].equals("1"), w[4].equals("1"), w.length > 5 ? w[5] : "");
                    break;
                case "hora":
                    envia(0x12);
                    break;
                case "x14":
                    envia(0x14);
                    break;
                case "nakstart":
                    nakStart = true;
                    break;
                case "recusa":
                    recusa = true;
                    break;
                default:
                    System.out.println("?");
            }
        }
    }

    static void setProg(int[] first, String msg1, String msg2, int opGerais) {
        System.arraycopy(first, 0, prog, 0, 6);
        for (int i = 0; i < 16; i++) {
            prog[6 + i] = msg1.charAt(i);
            prog[22 + i] = msg2.charAt(i);
        }
        prog[38] = opGerais;
    }

    static void evento(int num, int rele, boolean tipo, boolean bateria, String nome) throws IOException {
        LocalDateTime t = LocalDateTime.now();
        int mes = t.getMonthValue(), min = t.getMinute();
        int[] p = new int[16];
        p[0] = (t.getDayOfMonth() << 3) | (mes >> 1);
        p[1] = ((mes & 1) << 7) | (t.getHour() << 2) | (min >> 4);
        p[2] = ((min & 0x0F) << 4) | (rele == 2 ? 0x08 : 0) | (tipo ? 0x04 : 0) | (bateria ? 0x02 : 0) | ((num >> 8) & 1);
        p[3] = num & 0xFF;
        String n = String.format("%-12.12s", nome);
        for (int i = 0; i < 12; i++) {
            p[4 + i] = n.charAt(i);
        }
        envia(0x04, p);
    }

    static void recebe(InputStream in) throws IOException {
        int b;
        while ((b = in.read()) >= 0) {
            if (b != 0x4A) {
                continue;
            }
            byte[] f = new byte[in.read() + 2];
            f[0] = 0x4A;
            f[1] = (byte) (f.length - 2);
            for (int i = 2; i < f.length; i++) {
                f[i] = (byte) in.read();
            }
            imprime("<-", f);
            responde(f);
        }
    }

    static void responde(byte[] f) throws IOException {
        switch (f[2]) {
            case 0x02:
                envia(nakStart ? 0x15 : 0x06, 0x02);
                nakStart = false;
                break;
            case 0x03:
                System.out.println("END");
                break;
            case 0x05:
                if (recusa) {
                    recusa = false;
                    envia(0x15, 0x05);
                    break;
                }
                // Received: password (2), relay modes and times (4), date/time (6), msg1, msg2, options.
                int[] p = new int[45];
                for (int i = 0; i < 45; i++) {
                    p[i] = f[4 + i] & 0xFF;
                }
                System.arraycopy(p, 0, prog, 0, 6);
                System.arraycopy(p, 12, prog, 6, 33);
                envia(0x06, 0x05);
                break;
            case 0x07:
                envia(0x08, prog);
                break;
            case 0x13:
                System.out.printf("data/hora: %02x/%02x/%02x %02x:%02x:%02x%n", f[4], f[5], f[6], f[7], f[8], f[9]);
                break;
            default:
                break;
        }
    }

    static synchronized void envia(int cmd, int... p) throws IOException {
        byte[] f = new byte[p.length + 5];
        f[0] = 0x4A;
        f[1] = (byte) (f.length - 2);
        f[2] = (byte) cmd;
        for (int i = 0; i < p.length; i++) {
            f[4 + i] = (byte) p[i];
        }
        for (int i = 1; i < f.length - 1; i++) {
            f[f.length - 1] ^= f[i];
        }
        imprime("->", f);
        out.write(f);
        out.flush();
    }

    static void imprime(String dir, byte[] f) {
        StringBuilder s = new StringBuilder(dir);
        for (byte b : f) {
            s.append(String.format(" %02X", b));
        }
        System.out.println(s);
    }
}
