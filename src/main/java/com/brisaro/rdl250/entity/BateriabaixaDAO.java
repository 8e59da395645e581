package com.brisaro.rdl250.entity;

import com.brisaro.rdl250.hibernate.HibernateUtil;

import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.SQLQuery;
import org.hibernate.Session;

/**
 * Classe referente ao DAO de Bateriabaixa.
 *
 * @see Bateriabaixa
 */
public class BateriabaixaDAO {

    private Session session = null;

    /**
     * Construtor padrão.
     */
    public BateriabaixaDAO() {
        super();
    }

    /**
     * Método responsável em inserir linhas na tabela BATERIABAIXA.
     *
     * @param obj uma classe Bateriabaixa.
     * @return retorna um boolean para identificar o estado da inserção.
     */
    public boolean insertBateriaBaixa(Bateriabaixa obj) {

        // Stays false unless the commit is reached. A HibernateException is printed and reaches
        // the caller only as this false result.
        boolean rs = false; // retorno

        try {
            session = HibernateUtil.getSessionFactory().openSession();

            session.beginTransaction();

            session.save(obj);

            session.getTransaction().commit();

            rs = true;
        } catch (HibernateException he) {
            he.printStackTrace();
        } finally {
            HibernateUtil.fecha(session);
        }
        return rs;
    }

    /**
     * Método responsável em deletar linhas da tabela.
     *
     * @param obj uma classe Bateriabaixa.
     */
    public void removeBateriaBaixa(Bateriabaixa obj) {
        // Any failure is printed and not reported, so the caller cannot tell whether the row was
        // removed.
        try {
            session = HibernateUtil.getSessionFactory().openSession();

            session.beginTransaction();

            session.delete(obj);

            session.getTransaction().commit();
        } catch (HibernateException he) {
            he.printStackTrace();
        } finally {
            HibernateUtil.fecha(session);
        }
    }

    /**
     * Método responsável em retornar uma lista de Bateriabaixa.
     *
     * @param obj uma classe Bateriabaixa.
     * @return este método pode retornar null ou uma lista de Bateriabaixa.
     * @see Bateriabaixa
     */
    public List listBateriaBaixa(Bateriabaixa obj) {

        List list = null; // resultado
        // "WHERE 1=1" lets the optional filter be appended with "AND" whether or not a number was
        // given.
        String sqlSentenca = "SELECT *FROM BATERIABAIXA AS b WHERE 1=1 ";

        try {
            session = HibernateUtil.getSessionFactory().openSession();

            session.beginTransaction();

            // A null number leaves the query unfiltered, so every row of BATERIABAIXA is returned.
            if (obj.getNumerousuario() != null) {
                sqlSentenca += "AND b.NUMEROUSUARIO = :numerousuario";
            }

            SQLQuery sqlQuery = session.createSQLQuery(sqlSentenca);

            // This test must match the one above. The parameter is bound only when the clause that
            // names it was appended.
            if (obj.getNumerousuario() != null) {
                sqlQuery.setString("numerousuario", obj.getNumerousuario());
            }

            list = sqlQuery.list();

            session.getTransaction().commit();
        } catch (HibernateException he) {
            he.printStackTrace();
        } finally {
            HibernateUtil.fecha(session);
        }
        // Null when the query failed, which is not the same as an empty list when no row matched.
        return list;
    }
}
