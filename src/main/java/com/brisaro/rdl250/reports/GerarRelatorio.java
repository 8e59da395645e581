package com.brisaro.rdl250.reports;

import com.brisaro.rdl250.util.JFLJasperViewer;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRResultSetDataSource;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;

/**
 * Classe que executa uma classe para imprimir relatórios.
 */
public class GerarRelatorio {

    /**
     * Static and shared: each getConnection call replaces the value held here.
     */
    private static Connection connection;

    /**
     * Exibe o relatório.
     *
     * @param nomeArquivo nome do relatório.
     * @param pms parameters.
     * @param sql sql.
     */
    public void viewReport(String nomeArquivo, HashMap pms, String sql) {

        try {

            JasperPrint print = fillPrint(nomeArquivo, pms, sql);

            // null: fillPrint já mostrou o erro.
            if (print == null) {
                return;
            }

            // An empty report shows a message instead of the viewer. The viewer is opened with
            // isExitOnClose false, so closing it does not end the application.
            if (print.getPages().size() > 0) {

                // relatório
                JFLJasperViewer.viewReport(print, false);

            } else {

                JOptionPane.showMessageDialog(null,
                        "<html><b>O relatório não possui nenhuma página!</b></html>",
                        "Erro Relatório",
                        JOptionPane.PLAIN_MESSAGE,
                        new ImageIcon(this.getClass().getResource("/com/brisaro/rdl250/images/Error_64x64.png")));
            }

        } catch (Exception e) {
            // Every exception, including an SQLException from fillPrint, ends up as a dialog and
            // is not rethrown.
            JOptionPane.showMessageDialog(null, "Erro: " + e.getMessage());
        }
    }

    /**
     * Runs sql and fills the report file nomeArquivo with pms as parameters. A JRException is
     * shown in a dialog and null is returned. An SQLException propagates to the caller.
     */
    private JasperPrint fillPrint(String nomeArquivo, HashMap pms, String sql) throws SQLException {

        JasperPrint print = null;

        // A conexão, o statement e o result set são fechados ao fim do preenchimento.
        try (Connection con = getConnection();
                Statement statement = con.createStatement();
                ResultSet resultSet = statement.executeQuery(sql)) {

            JRResultSetDataSource jRResultSetDataSource = new JRResultSetDataSource(resultSet);

            print = JasperFillManager.fillReport(nomeArquivo, pms, jRResultSetDataSource);

        } catch (JRException ex) {
            JOptionPane.showMessageDialog(null, ex.getMessage());
        }

        return print;
    }

    /**
     * Método responsável em retornar uma conexão com o banco FDB.
     *
     * @return uma conexão com o banco.
     */
    private static Connection getConnection() {

        String tmp = System.getProperty("user.dir");

        // Points at RDL250DB.FDB in the working directory, like the URL built in HibernateUtil.
        String URL = "jdbc:firebirdsql://localhost:3050/" + tmp + "/RDL250DB.FDB";
        String driverName = "org.firebirdsql.jdbc.FBDriver"; //Nome do Driver

        String user = "SYSDBA";
        String password = "masterkey";

        try {

            Class.forName(driverName);
            connection = DriverManager.getConnection(URL, user, password);

        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        // If opening fails, the exception is printed and the static field's current value is
        // returned.
        return connection;
    }
}
