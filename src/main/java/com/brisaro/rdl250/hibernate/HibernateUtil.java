package com.brisaro.rdl250.hibernate;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.AnnotationConfiguration;

/**
 * Classe para criar uma ligação com o banco de dados através do Hibernate.
 */
public class HibernateUtil {

    /**
     * Built once in the static block. Every DAO opens its sessions from this one factory.
     */
    private static final SessionFactory sessionFactory;
    private static String url = "jdbc:firebirdsql://localhost:3050/";

    static {
        try {
            // obtem o caminho do projeto
            url += System.getProperty("user.dir");

            url += "/RDL250DB.FDB";

            // Cria um novo Hibernate SessionFactory baseado em um AnnotationConfiguration.
            // A URL não vem do "hibernate.cfg.xml", é setada aqui.
            sessionFactory = new AnnotationConfiguration().configure().setProperty("hibernate.connection.url", url).buildSessionFactory();

        } catch (Throwable ex) {
            // Log the exception. 
            System.err.println("Initial SessionFactory creation failed." + ex);
            // If this is thrown, the class cannot be initialized. Any later use of it fails with
            // NoClassDefFoundError.
            throw new ExceptionInInitializerError(ex);
        }
    }

    /**
     * Retorna o SessionFactory.
     * @return
     */
    public static SessionFactory getSessionFactory() {
        return sessionFactory;
    }

    /**
     * Desfaz a transação que não chegou ao commit e fecha a sessão, devolvendo a conexão.
     */
    public static void fecha(Session session) {
        if (session.getTransaction().isActive()) {
            session.getTransaction().rollback();
        }
        session.close();
    }
}
