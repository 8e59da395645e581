/*
 * Builds the main Swing window and serves as the view side of RDL250Delegate. The frame creates
 * one delegate and passes itself in. From then on the buttons call into the delegate, and the
 * delegate calls back the public methods here to show connection status, events, the low-battery
 * list, the event total and the programming read from the panel. The events table and the
 * low-battery list are backed by DefaultTableModel and DefaultListModel, and the fill methods cast
 * to those classes, so the models must stay of those types. At start-up the constructor loads
 * stored events and battery entries, and main then shows the window on the event thread.
 */
package com.brisaro.rdl250.view;

import com.brisaro.rdl250.delegate.RDL250Delegate;
import com.brisaro.rdl250.entity.Bateriabaixa;
import com.brisaro.rdl250.entity.Evento;
import com.brisaro.rdl250.reports.GerarRelatorio;
import com.brisaro.rdl250.util.TableCellRenderer;

import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.table.DefaultTableModel;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;

/**
 * Janela principal: eventos recebidos da central, usuários com bateria baixa,
 * conexão serial e programação da central.
 */
public class MainFrame extends JFrame {

    /**
     * Quantidade de eventos lidos do banco ao iniciar.
     */
    private static final int QTD_EVENTOS = 100;

    /**
     * Created in the constructor after initComponents; the listeners built there read this field
     * only when they fire, and by then it is set.
     */
    private RDL250Delegate delegate;

    private JButton jButtonConectar;
    private JButton jButtonDesconectar;
    private JButton jButtonEnviarProg;
    private JButton jButtonLerProg;
    private JButton jButtonProgPadrao;
    private JButton jButtonRelatorio;
    private JComboBox jComboBoxRele1;
    private JComboBox jComboBoxRele2;
    private JLabel jLabelBateria;
    private JLabel jLabelMsg1;
    private JLabel jLabelMsg2;
    private JLabel jLabelOpGerais;
    private JLabel jLabelRele1;
    private JLabel jLabelRele2;
    private JLabel jLabelSenha;
    private JLabel jLabelStatus;
    private JLabel jLabelTotalEventos;
    private JList jListBateriaBaixa;
    private JScrollPane jScrollPaneBateria;
    private JScrollPane jScrollPaneEventos;
    private JTable jTableEventos;
    private JTextField jTextFieldMsg1;
    private JTextField jTextFieldMsg2;
    private JTextField jTextFieldOpGerais;
    private JTextField jTextFieldSenha;
    private JTextField jTextFieldTempo1;
    private JTextField jTextFieldTempo2;

    /**
     * Order matters here: pack inside initComponents fixes the size before setLocationRelativeTo
     * centres the window, and the delegate, which receives this frame, is created only after the
     * components it will update exist.
     */
    public MainFrame() {
        initComponents();
        setLocationRelativeTo(null);

        delegate = new RDL250Delegate(this);

        // Loads up to QTD_EVENTOS stored events through the delegate, then refreshes the total
        // label and the low-battery list from the same delegate.
        delegate.leEventos(QTD_EVENTOS);
        delegate.atualizaLabelQtdEventos();
        preencheBateriaBaixa(delegate.leBateriaBaixas());
    }

    /**
     * Creates every component, wires each button to the delegate, and lays everything out with
     * GroupLayout in three bands: the connection buttons with the status label and report button,
     * then the events table beside the low-battery list, then the programming form with its three
     * action buttons.
     */
    private void initComponents() {

        jButtonConectar = new JButton();
        jButtonDesconectar = new JButton();
        jLabelStatus = new JLabel();
        jScrollPaneEventos = new JScrollPane();
        jTableEventos = new JTable();
        jLabelTotalEventos = new JLabel();
        jLabelBateria = new JLabel();
        jScrollPaneBateria = new JScrollPane();
        // The list gets a DefaultListModel because preencheBateriaBaixa casts its model to that
        // class.
        jListBateriaBaixa = new JList(new DefaultListModel());
        jLabelSenha = new JLabel();
        jTextFieldSenha = new JTextField();
        jLabelRele1 = new JLabel();
        jComboBoxRele1 = new JComboBox();
        jTextFieldTempo1 = new JTextField();
        jLabelRele2 = new JLabel();
        jComboBoxRele2 = new JComboBox();
        jTextFieldTempo2 = new JTextField();
        jLabelMsg1 = new JLabel();
        jTextFieldMsg1 = new JTextField();
        jLabelMsg2 = new JLabel();
        jTextFieldMsg2 = new JTextField();
        jLabelOpGerais = new JLabel();
        jTextFieldOpGerais = new JTextField();
        jButtonLerProg = new JButton();
        jButtonEnviarProg = new JButton();
        jButtonProgPadrao = new JButton();
        jButtonRelatorio = new JButton();

        // Closing the window ends the JVM after the window listener below has run.
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        setTitle("RDL-250");
        setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/com/brisaro/rdl250/images/jfl_32x32.png"))); // NOI18N
        // A porta é fechada (END) antes de o programa terminar.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                delegate.close();
            }
        });

        jButtonConectar.setText("Conectar");
        jButtonConectar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Opens PortaCommDialog with this frame as owner and the shared delegate; this
                // listener does not change the status label, which is set through
                // statusConexaoSerial.
                new PortaCommDialog(MainFrame.this, true, delegate).setVisible(true);
            }
        });

        jButtonDesconectar.setText("Desconectar");
        jButtonDesconectar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Closes through the delegate and then shows Desconectado unconditionally, so the
                // label reads Desconectado even if no port was open.
                delegate.close();
                statusConexaoSerial(false);
            }
        });

        jLabelStatus.setFont(new Font("Arial", Font.BOLD, 12));
        jLabelStatus.setText("Desconectado");

        // The column order here must match the array built by linha, because rows are added by
        // position.
        jTableEventos.setModel(new DefaultTableModel(
                new Object[][]{},
                new String[]{"Usuário", "Nome", "Data/Hora", "Relé", "Tipo"}) {
            // Every cell is read-only, so the table changes only through the model calls in
            // exibeEvento and preencheJTableEventos.
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        });
        // DefaultTableModel reports Object as the class of every column, so this renderer draws
        // all cells.
        jTableEventos.setDefaultRenderer(Object.class, new TableCellRenderer());
        jScrollPaneEventos.setViewportView(jTableEventos);

        jLabelTotalEventos.setText("Total de eventos: 0");

        jLabelBateria.setText("Bateria baixa:");
        jScrollPaneBateria.setViewportView(jListBateriaBaixa);

        jLabelSenha.setText("Senha mestre:");
        jLabelRele1.setText("Relé 1 (modo / tempo):");
        // The four modes map to selected indexes 0 to 3, which is what montaProgramacao receives
        // and what setaProg must supply.
        jComboBoxRele1.setModel(new DefaultComboBoxModel(new String[]{"Modo 1", "Modo 2", "Modo 3", "Modo 4"}));
        jLabelRele2.setText("Relé 2 (modo / tempo):");
        jComboBoxRele2.setModel(new DefaultComboBoxModel(new String[]{"Modo 1", "Modo 2", "Modo 3", "Modo 4"}));
        jLabelMsg1.setText("Mensagem 1:");
        // Both message fields use a monospaced font so each character takes the same width and
        // trailing spaces stay visible.
        jTextFieldMsg1.setFont(new Font("Monospaced", Font.PLAIN, 12));
        jLabelMsg2.setText("Mensagem 2:");
        jTextFieldMsg2.setFont(new Font("Monospaced", Font.PLAIN, 12));
        jLabelOpGerais.setText("Opções gerais:");

        jButtonLerProg.setText("Ler programação");
        jButtonLerProg.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Sends the read request through the delegate and returns at once; nothing in this
                // listener updates the form.
                delegate.solicitaProg();
            }
        });

        jButtonEnviarProg.setText("Enviar programação");
        jButtonEnviarProg.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Passes the form as read: texts unchanged, relay modes as combo indexes 0 to 3,
                // and the general options parsed as a decimal int. An empty or non-numeric Opções
                // gerais field makes Integer.parseInt throw NumberFormatException before the
                // delegate is called.
                delegate.montaProgramacao(jTextFieldSenha.getText(),
                        jComboBoxRele1.getSelectedIndex(), jComboBoxRele2.getSelectedIndex(),
                        jTextFieldTempo1.getText(), jTextFieldTempo2.getText(),
                        jTextFieldMsg1.getText(), jTextFieldMsg2.getText(),
                        Integer.parseInt(jTextFieldOpGerais.getText()));
            }
        });

        jButtonProgPadrao.setText("Programação padrão");
        jButtonProgPadrao.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Delegates entirely; this listener does not touch the form fields.
                delegate.progPadrao();
            }
        });

        jButtonRelatorio.setText("Relatório de eventos");
        jButtonRelatorio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                try {
                    // O modelo é compilado ao lado do .jrxml; fillReport recebe o nome do .jasper.
                    String relatorio = JasperCompileManager.compileReportToFile(
                            getClass().getResource("/com/brisaro/rdl250/reports/RelatorioEventos.jrxml").getPath());
                    // Passes an empty parameter map. The query lists every event with the highest
                    // IDEVENTO first, which matches the table's newest-on-top order.
                    new GerarRelatorio().viewReport(relatorio, new HashMap(),
                            "SELECT * FROM EVENTO ORDER BY IDEVENTO DESC");
                } catch (JRException ex) {
                    JOptionPane.showMessageDialog(MainFrame.this, "Erro: " + ex.getMessage());
                }
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally, the events scroll pane starts at 520 and takes any extra width, while the
        // low-battery list stays at 200. The unbounded gap before jButtonRelatorio pushes it to
        // the right edge. The non-resizable group with a Short.MAX_VALUE maximum gives the three
        // programming buttons the width of the widest one.
        layout.setHorizontalGroup(
                layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                .addGroup(layout.createSequentialGroup()
                                        .addComponent(jButtonConectar)
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(jButtonDesconectar)
                                        .addGap(18, 18, 18)
                                        .addComponent(jLabelStatus)
                                        .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(jButtonRelatorio))
                                .addGroup(layout.createSequentialGroup()
                                        .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                                .addComponent(jScrollPaneEventos, GroupLayout.DEFAULT_SIZE, 520, Short.MAX_VALUE)
                                                .addComponent(jLabelTotalEventos))
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                                .addComponent(jLabelBateria)
                                                .addComponent(jScrollPaneBateria, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)))
                                .addGroup(layout.createSequentialGroup()
                                        .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                                .addComponent(jLabelSenha)
                                                .addComponent(jLabelRele1)
                                                .addComponent(jLabelRele2)
                                                .addComponent(jLabelMsg1)
                                                .addComponent(jLabelMsg2)
                                                .addComponent(jLabelOpGerais))
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                                .addComponent(jTextFieldSenha, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                                                .addGroup(layout.createSequentialGroup()
                                                        .addComponent(jComboBoxRele1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(ComponentPlacement.RELATED)
                                                        .addComponent(jTextFieldTempo1, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE))
                                                .addGroup(layout.createSequentialGroup()
                                                        .addComponent(jComboBoxRele2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(ComponentPlacement.RELATED)
                                                        .addComponent(jTextFieldTempo2, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE))
                                                .addComponent(jTextFieldMsg1, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(jTextFieldMsg2, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(jTextFieldOpGerais, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE))
                                        .addGap(18, 18, 18)
                                        .addGroup(layout.createParallelGroup(Alignment.LEADING, false)
                                                .addComponent(jButtonLerProg, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(jButtonEnviarProg, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(jButtonProgPadrao, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                        .addContainerGap())
        );
        // Vertically, the table (260) and the list (240) take up extra height. Each form row is
        // aligned on its baseline, so Ler, Enviar and Programação padrão line up with the
        // password, relay 1 and relay 2 rows.
        layout.setVerticalGroup(
                layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(jButtonConectar)
                                .addComponent(jButtonDesconectar)
                                .addComponent(jLabelStatus)
                                .addComponent(jButtonRelatorio))
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                .addComponent(jScrollPaneEventos, GroupLayout.DEFAULT_SIZE, 260, Short.MAX_VALUE)
                                .addGroup(layout.createSequentialGroup()
                                        .addComponent(jLabelBateria)
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(jScrollPaneBateria, GroupLayout.DEFAULT_SIZE, 240, Short.MAX_VALUE)))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jLabelTotalEventos)
                        .addGap(18, 18, 18)
                        .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(jLabelSenha)
                                .addComponent(jTextFieldSenha, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jButtonLerProg))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(jLabelRele1)
                                .addComponent(jComboBoxRele1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jTextFieldTempo1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jButtonEnviarProg))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(jLabelRele2)
                                .addComponent(jComboBoxRele2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jTextFieldTempo2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jButtonProgPadrao))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(jLabelMsg1)
                                .addComponent(jTextFieldMsg1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(jLabelMsg2)
                                .addComponent(jTextFieldMsg2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(jLabelOpGerais)
                                .addComponent(jTextFieldOpGerais, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addContainerGap())
        );

        pack();
    }

    /**
     * Only sets the label text; the frame keeps no other connection state.
     */
    public void statusConexaoSerial(boolean conectado) {
        jLabelStatus.setText(conectado ? "Conectado" : "Desconectado");
    }

    /**
     * Shows a modal message, so the calling thread waits until the user closes it; the tests find
     * these dialogs by their text.
     */
    public void statusProgramacao(boolean aceita) {
        if (aceita) {
            JOptionPane.showMessageDialog(this, "Programação aceita pela central!",
                    "Programação", JOptionPane.INFORMATION_MESSAGE);
        } else {
            JOptionPane.showMessageDialog(this, "Programação recusada pela central!",
                    "Programação", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Coloca o novo evento no topo da tabela e relê os usuários com bateria baixa.
     */
    public void exibeEvento(Evento evento) {
        ((DefaultTableModel) jTableEventos.getModel()).insertRow(0, linha(evento));
        // Re-reads the whole low-battery list from the delegate after each event instead of
        // updating one entry; the total label is not changed here.
        preencheBateriaBaixa(delegate.leBateriaBaixas());
    }

    /**
     * Replaces all rows. setRowCount(0) empties the model, then rows are appended in list order,
     * so the caller decides which event ends up on top; an empty list leaves the table empty.
     */
    public void preencheJTableEventos(List<Evento> eventos) {
        DefaultTableModel model = (DefaultTableModel) jTableEventos.getModel();
        model.setRowCount(0);
        for (Evento evento : eventos) {
            model.addRow(linha(evento));
        }
    }

    /**
     * Builds one row in the column order Usuário, Nome, Data/Hora, Relé, Tipo from the Evento
     * getters, keeping whatever types they return; in the tests user 5 appears as "005" and relay
     * 1 as the number 1.
     */
    private Object[] linha(Evento evento) {
        return new Object[]{evento.getNumerousuario(), evento.getNomeusuario(),
            evento.getDatahora(), evento.getOrele(), evento.getTipoacionamento()};
    }

    /**
     * Rebuilds the list from scratch with one "number - name" string per entry, so the list holds
     * plain strings rather than Bateriabaixa objects; an empty list clears it.
     */
    private void preencheBateriaBaixa(List<Bateriabaixa> bateriaBaixas) {
        DefaultListModel model = (DefaultListModel) jListBateriaBaixa.getModel();
        model.clear();
        for (Bateriabaixa bateria : bateriaBaixas) {
            model.addElement(bateria.getNumerousuario() + " - " + bateria.getNomeusuario());
        }
    }

    /**
     * Only sets the text; the count comes from the caller.
     */
    public void setLabelTotalEventos(int total) {
        jLabelTotalEventos.setText("Total de eventos: " + total);
    }

    /**
     * Fills the form with programming read from the panel, the reverse of the Enviar listener.
     * prog1 and prog2 are combo indexes, and JComboBox.setSelectedIndex throws
     * IllegalArgumentException for values outside -1 to 3. opGerais is shown in decimal, e.g. 7 as
     * "7", so sending it back parses to the same value.
     */
    public void setaProg(String senha, int prog1, int prog2, String tempo1, String tempo2,
            String msg1, String msg2, int opGerais) {
        jTextFieldSenha.setText(senha);
        jComboBoxRele1.setSelectedIndex(prog1);
        jComboBoxRele2.setSelectedIndex(prog2);
        jTextFieldTempo1.setText(tempo1);
        jTextFieldTempo2.setText(tempo2);
        jTextFieldMsg1.setText(msg1);
        jTextFieldMsg2.setText(msg2);
        jTextFieldOpGerais.setText(String.valueOf(opGerais));
    }

    public static void main(String args[]) {
        // Creates the frame on the event dispatch thread, so the constructor's reads through the
        // delegate also run there before the window appears.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                new MainFrame().setVisible(true);
            }
        });
    }
}
