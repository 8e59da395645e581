package com.brisaro.rdl250.entity;

import java.io.Serializable;

/**
 * Classe que modela a tabela EVENTO do banco de dados.
 */
public class Evento implements Serializable {

    /**
     * Primitive int, so a new Evento holds 0 until it is set. EventoDAO.insertEvento replaces this
     * value before saving, in both of its branches.
     */
    private int idevento;
    private String numerousuario;
    private String nomeusuario;
    /**
     * Kept as plain text; nothing here checks its format.
     */
    private String datahora;
    /**
     * Integer rather than int, so it can be null. Unboxing a null value into an int throws
     * NullPointerException.
     */
    private Integer orele;
    private String tipoacionamento;

    /**
     * Construtor padrão.
     */
    public Evento() {
        super();
    }

    /**
     * Construtor para atributo PK.
     *
     * @param idevento
     */
    public Evento(int idevento) {
        super();

        this.idevento = idevento;
    }

    /**
     * Construtor completo.
     *
     * @param idevento um inteiro identificando este evento.
     * @param numerousuario número do usuário encontrado na CENTRAL.
     * @param nomeusuario nome do |usuario/|evento na CENTRAL.
     * @param datahora data|hora de ocorrência do evento.
     * @param orele acionamento para os canais da CENTRAL RDL-250.
     * @param tipoacionamento tipo acionamento RF(800X).
     */
    public Evento(int idevento, String numerousuario, String nomeusuario, String datahora, Integer orele, String tipoacionamento) {
        // Any idevento given here is overwritten when the object goes through
        // EventoDAO.insertEvento.
        super();

        this.idevento = idevento;
        this.numerousuario = numerousuario;
        this.nomeusuario = nomeusuario;
        this.datahora = datahora;
        this.orele = orele;
        this.tipoacionamento = tipoacionamento;
    }

    /**
     * Retorna um valor inteiro identificando este evento.
     * @return
     */
    public int getIdevento() {
        return idevento;
    }

    /**
     * Seta um valor inteiro identificado este evento.
     * @param idevento
     */
    public void setIdevento(int idevento) {
        this.idevento = idevento;
    }

    /**
     * Retorna o número do usuário encontrado na CENTRAL.
     * @return
     */
    public String getNumerousuario() {
        return numerousuario;
    }

    /**
     * Seta o número deste usuário encontrado na CENTRAL.
     * @param numerousuario
     */
    public void setNumerousuario(String numerousuario) {
        this.numerousuario = numerousuario;
    }

    /**
     * Retorna o nome do usuário encontrado na CENTRAL.
     * @return
     */
    public String getNomeusuario() {
        return nomeusuario;
    }

    /**
     * Seta o nome do usuário encontrado na CENTRAL.
     * @param nomeusuario
     */
    public void setNomeusuario(String nomeusuario) {
        this.nomeusuario = nomeusuario;
    }

    /**
     * Retorna uma data|hora de ocorrência do evento.
     * @return
     */
    public String getDatahora() {
        return datahora;
    }

    /**
     * Seta uma data|hora de ocorrência do evento.
     * @param datahora
     */
    public void setDatahora(String datahora) {
        this.datahora = datahora;
    }

    /**
     * Retorna o acionamento de saída a ser utilizado pelos canais da CENTRAL
     * @return
     */
    public Integer getOrele() {
        return orele;
    }

    /**
     * Seta o acionamento de saída a ser utilizado pelos canais da CENTRAL
     * @param orele
     */
    public void setOrele(Integer orele) {
        this.orele = orele;
    }

    /**
     * Retorna o tipo de acionamento RF(800X).
     * @return
     */
    public String getTipoacionamento() {
        return tipoacionamento;
    }

    /**
     * Seta o tipo de acionamento RF(800X).
     * @param tipoacionamento.
     */
    public void setTipoacionamento(String tipoacionamento) {
        this.tipoacionamento = tipoacionamento;
    }

}
