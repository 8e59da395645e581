package com.brisaro.rdl250.entity;

import com.brisaro.rdl250.hibernate.HibernateUtil;

import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.SQLQuery;
import org.hibernate.Session;

/**
 * Classe que contém métodos para a tabela EVENTO.
 * 
 * @see Evento 
 */
public class EventoDAO {

    private Session session = null;

    /**
     * Construtor padrão.
     */
    public EventoDAO() {
        super();
    }

    /**
     * Método responsável em inserir um evento no banco de dados.
     *
     * @param obj uma classe Evento.
     * @return retorna um boolean para identificar o estado de inserção deste
     * evento.
     */
    public boolean insertEvento(Evento obj) {
        boolean rs = false; // retorno

        // consegue o último ID de evento; o novo é o seguinte
        Integer id = this.getIdEvento();

        // MAX over an empty table gives null, so the first event gets id 0. Otherwise the new id
        // is the highest plus one; for example, a highest id of 41 gives 42.
        if (id == null) {
            obj.setIdevento(0);
        } else {
            obj.setIdevento(id + 1);
        }

        // The id is read in one session and the insert runs in another.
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
     * Método responsável em conseguir o maior identificador de evento
     * encontrado na tabela.
     *
     * @return retorna o maior IDENTIFICADOR de evento, null se a tabela
     * estiver vazia.
     */
    public Integer getIdEvento() {

        Integer id = 1; // resultado

        try {
            session = HibernateUtil.getSessionFactory().openSession();

            session.beginTransaction();

            SQLQuery sqlQuery = session.createSQLQuery("SELECT MAX(Idevento) FROM Evento");

            List list = sqlQuery.list();

            // An aggregate query returns a single row. The cast assumes the driver returns
            // MAX(Idevento) as an Integer.
            id = (Integer) list.get(0);

            session.getTransaction().commit();
        } catch (HibernateException he) {
            he.printStackTrace();
        } finally {
            HibernateUtil.fecha(session);
        }
        return id;
    }

    /**
     * Método responsável em conseguir uma lista com um tamanho definido por
     * quantidade.
     *
     * @param qtd um tamanho da lista desejado.
     * @return retornar uma lista de EVENTOS com um tamanho definido por
     * quantidade.
     * @see Evento
     */
    public List getLimitedEventos(int qtd) {

        // Stays null if the query throws.
        List list = null; // resultado

        try {
            session = HibernateUtil.getSessionFactory().openSession();

            session.beginTransaction();

            // FIRST n is Firebird syntax that limits the row count. With the DESC order, a qtd of
            // 10 returns the ten highest idevento values, highest first.
            SQLQuery sqlQuery = session.createSQLQuery(
                    "SELECT FIRST " + qtd + " * FROM EVENTO ORDER BY idevento DESC");

            list = sqlQuery.list();

            session.getTransaction().commit();
        } catch (HibernateException he) {
            he.printStackTrace();
        } finally {
            HibernateUtil.fecha(session);
        }
        return list;
    }

    /**
     * Retorna a quantidade de registros da tabela.
     *
     * @return um inteiro correspondente a quantidade de linhas da tabela.
     */
    public int getTotalEventos() {

        int qtd = 0; // resultado

        try {
            session = HibernateUtil.getSessionFactory().openSession();

            session.beginTransaction();

            SQLQuery sqlQuery = session.createSQLQuery("SELECT COUNT(Idevento) FROM EVENTO");

            List list = sqlQuery.list();

            // Firebird returns COUNT as a BIGINT (Long). qtd stays 0 on failure, which
            // looks the same as an empty table.
            qtd = ((Number) list.get(0)).intValue();

            session.getTransaction().commit();
        } catch (HibernateException he) {
            he.printStackTrace();
        } finally {
            HibernateUtil.fecha(session);
        }
        return qtd;
    }
}
