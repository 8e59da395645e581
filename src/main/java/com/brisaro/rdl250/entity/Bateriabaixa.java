package com.brisaro.rdl250.entity;

import java.io.Serializable;

/**
 * Classe que modela a tabela BATERIABAIXA do banco.
 */
public class Bateriabaixa implements Serializable {

    /**
     * The key column; BateriabaixaDAO.listBateriaBaixa filters on it only when it is not null.
     */
    private String numerousuario;
    private String nomeusuario;

    /**
     * Construtor padrão.
     */
    public Bateriabaixa() {
        super();
    }

    /**
     * Construtor para o atributo PK.
     *
     * @param numerousuario número deste usuário.
     */
    public Bateriabaixa(String numerousuario) {
        super();

        // Only the key is set and nomeusuario stays null. That is enough for a filtered
        // listBateriaBaixa call.
        this.numerousuario = numerousuario;
    }

    /**
     * Construtor completo.
     *
     * @param numerousuario número deste usuário.
     * @param nomeusuario nome deste usuário.
     */
    public Bateriabaixa(String numerousuario, String nomeusuario) {
        super();

        this.numerousuario = numerousuario;
        // Both fields are stored as given, with no check for null or empty values.
        this.nomeusuario = nomeusuario;
    }

    /**
     * Retorna o número deste usuário.
     * @return
     */
    public String getNumerousuario() {
        return numerousuario;
    }

    /**
     * Seta o número deste usuário.
     * @param numerousuario
     */
    public void setNumerousuario(String numerousuario) {
        this.numerousuario = numerousuario;
    }

    /**
     * Retorna o nome deste usuário.
     * @return
     */
    public String getNomeusuario() {
        return nomeusuario;
    }

    /**
     * Seta o nome deste usuário.
     * @param nomeusuario
     */
    public void setNomeusuario(String nomeusuario) {
        this.nomeusuario = nomeusuario;
    }

}
