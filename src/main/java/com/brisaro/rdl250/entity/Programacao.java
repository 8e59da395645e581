/*
 * Holds one set of programming values for the central as plain int and int-array fields, with
 * getters and setters that store and return them without checks or conversion.
 */
package com.brisaro.rdl250.entity;

/**
 * Classe que abstrai uma estrutura da programação da central.
 */
public class Programacao {

    /**
     * The array fields stay null until their setters run, and each setter keeps the caller's array
     * itself, so later writes to that array show through the getters.
     */
    private int senhaMestre[];
    /**
     * The int fields read as 0 until set.
     */
    private int progRele1;
    private int progRele2;
    private int tempoRele1;
    private int tempoRele2;
    private int dataHora[];
    private int msg1[];
    private int msg2[];
    private int opGerais;

    /**
     * Returns the stored array itself, so a caller writing into it changes this object's state.
     */
    public int[] getSenhaMestre() {
        return senhaMestre;
    }

    public void setSenhaMestre(int[] senhaMestre) {
        this.senhaMestre = senhaMestre;
    }

    public int getProgRele1() {
        return progRele1;
    }

    public void setProgRele1(int progRele1) {
        this.progRele1 = progRele1;
    }

    public int getProgRele2() {
        return progRele2;
    }

    public void setProgRele2(int progRele2) {
        this.progRele2 = progRele2;
    }

    public int getTempoRele1() {
        return tempoRele1;
    }

    public void setTempoRele1(int tempoRele1) {
        this.tempoRele1 = tempoRele1;
    }

    public int getTempoRele2() {
        return tempoRele2;
    }

    public void setTempoRele2(int tempoRele2) {
        this.tempoRele2 = tempoRele2;
    }

    public int[] getDataHora() {
        return dataHora;
    }

    public void setDataHora(int[] dataHora) {
        this.dataHora = dataHora;
    }

    public int[] getMsg1() {
        return msg1;
    }

    public void setMsg1(int[] msg1) {
        this.msg1 = msg1;
    }

    public int[] getMsg2() {
        return msg2;
    }

    public void setMsg2(int[] msg2) {
        this.msg2 = msg2;
    }

    public int getOpGerais() {
        return opGerais;
    }

    public void setOpGerais(int opGerais) {
        this.opGerais = opGerais;
    }
}
