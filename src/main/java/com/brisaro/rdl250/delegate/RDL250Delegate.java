/*
 * Speaks the device's framed serial protocol on top of SerialPortComm and links it to the
 * MainFrame window and to the event and low-battery tables. sendCommand builds frames of the form
 * 0x4A, length, command, 0, payload, checksum and writes them. receiveCommand, reached through the
 * listener callback receive, dispatches on the command byte of each incoming frame. Incoming
 * events are decoded, stored, shown and acknowledged, a 0x12 frame is answered with the current
 * date and time, and a 0x08 frame fills the shared programacao object, which is then shown.
 * montaProgramacao works the other way, packing form values into programacao and into a 45-value
 * payload sent with ALTERA_PROG.
 */
package com.brisaro.rdl250.delegate;

import com.brisaro.rdl250.comm.SerialCommListener;
import com.brisaro.rdl250.comm.SerialPortComm;
import com.brisaro.rdl250.entity.Bateriabaixa;
import com.brisaro.rdl250.entity.BateriabaixaDAO;
import com.brisaro.rdl250.entity.Evento;
import com.brisaro.rdl250.entity.EventoDAO;
import com.brisaro.rdl250.entity.Programacao;
import com.brisaro.rdl250.view.MainFrame;

import gnu.io.CommPortIdentifier;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class RDL250Delegate implements SerialCommListener {

	/**
	 * Command codes go in byte 2 of a frame; ACK and NAK frames carry the code they answer in byte
	 * 4.
	 */
	public static final int START = 0x02;

	public static final int END = 0x03;

	public static final int EVENTO = 0x04;

	public static final int ALTERA_PROG = 0x05;

	public static final int ACK = 0x06;

	public static final int NAK = 0x15;

	private SerialPortComm serial = new SerialPortComm();

	/**
	 * One Evento is reused for every received event and overwritten field by field each time.
	 */
	private Evento evento = new Evento();
	private EventoDAO eventoDAO = new EventoDAO();
	private BateriabaixaDAO bateriaDAO = new BateriabaixaDAO();

	/**
	 * Shared by montaProgramacao, parseProgramacao, progPadrao and exibeProgramacao; each of the
	 * first three overwrites its fields.
	 */
	private Programacao programacao = new Programacao();

	private MainFrame mainFrame;

	/**
	 * True only after openPort succeeds and until close.
	 */
	private boolean conectado = false;

	public int qtdEvento;

	public RDL250Delegate(MainFrame mainFrame) {
		super();
		this.mainFrame = mainFrame;

	}

	public Vector init() {
		return serial.init();
	}

	/**
	 * Sends END before closing the port; conectado is cleared even when no port was open.
	 */
	public void close() {

		if (isConectado()) {

			sendCommand(END, null);

			serial.close();
		}

		this.conectado = false;
	}

	public boolean openPort(CommPortIdentifier cpi) {

		// The listener is set before opening, so frames arriving right after the open already have
		// a receiver.
		serial.addListener(this);

		if (serial.openSerialCommPort(cpi)) {

			this.conectado = true;

		} else {

			this.conectado = false;

		}

		return isConectado();
	}

	public void transmit(byte[] cmd) {
		serial.transmit(cmd);
	}

	/**
	 * XOR of every byte from index 1 to the end, skipping the 0x4A start byte. Callers run it
	 * while the last slot is still 0, so that slot adds nothing. Example for START: 3 ^ 2 ^ 0 ^ 0
	 * = 1.
	 */
	private static byte checksum(byte[] cmd) {
		byte t = 0;
		for (int i = 1; i < cmd.length; i++) {
			t = (byte) (t ^ cmd[i]);
		}
		return t;
	}

	/**
	 * Byte 1 holds the frame length minus 2, which SerialPortComm uses to split frames. Unknown
	 * codes send nothing, and p may be null only for START, END and 0x07.
	 */
	public void sendCommand(int cmd, int[] p) {

		byte[] data = null;
		int j;

		switch (cmd) {
		case START: {
			data = new byte[5];
			data[0] = 0x4A;
			// 5 - 2 = 3.
			data[1] = (byte) (data.length - 2);
			data[2] = (byte) cmd;
			data[3] = 0x00;
			data[4] = checksum(data);
			transmit(data);
			break;
		}

		case END: {
			data = new byte[5];
			data[0] = 0x4A;
			data[1] = (byte) (data.length - 2);
			data[2] = (byte) cmd;
			data[3] = 0;
			data[4] = checksum(data);
			transmit(data);
			break;
		}

		case ALTERA_PROG: {
			// p must hold at most 45 values, which fill slots 4 to 48; a shorter p leaves the rest
			// 0, and slot 49 gets the checksum.
			data = new byte[50];
			data[0] = 0x4A;
			data[1] = (byte) (data.length - 2);
			data[2] = (byte) cmd;
			data[3] = 0;
			for (j = 0; j < p.length; j++) {
				data[j + 4] = (byte) p[j];
			}
			data[49] = checksum(data);
			transmit(data);
			break;
		}

		case ACK: {
			data = new byte[6];
			data[0] = 0x4A;
			data[1] = (byte) (data.length - 2);
			data[2] = (byte) cmd;
			data[3] = 0;
			// The code being acknowledged, taken from the received frame.
			data[4] = (byte) p[0];
			data[5] = checksum(data);
			transmit(data);
			break;
		}

		case NAK: {
			data = new byte[6];
			data[0] = 0x4A;
			data[1] = (byte) (data.length - 2);
			data[2] = (byte) cmd;
			data[3] = 0;
			data[4] = (byte) p[0];
			data[5] = checksum(data);
			transmit(data);
			break;
		}

		// Sent in reply to a 0x12 frame, with the six date and time values from dataHoraAtual in
		// slots 4 to 9.
		case 0x13: {
			data = new byte[11];
			data[0] = 0x4A;
			data[1] = (byte) (data.length - 2);
			data[2] = (byte) cmd;
			data[3] = 0;
			for (j = 0; j < 6; j++) {
				data[j + 4] = (byte) p[j];
			}
			data[10] = checksum(data);
			transmit(data);
			break;
		}

		// Sent by solicitaProg as a frame with no payload.
		case 0x07: {
			data = new byte[5];
			data[0] = 0x4A;
			data[1] = (byte) (data.length - 2);
			data[2] = (byte) cmd;
			data[3] = 0x00;
			data[4] = checksum(data);
			transmit(data);
			break;
		}

		default:
			break;
		}

	}

	/**
	 * cmd holds one whole frame as unsigned chars, so index 2 is the command code and the payload
	 * starts at 4; codes without a case are ignored.
	 */
	public void receiveCommand(char[] cmd) {

		int control = cmd[2];
		int[] p = new int[1];

		switch (control) {

		case ACK: {

			// Byte 4 names the acknowledged command: START confirms the link, ALTERA_PROG confirms
			// the programming was accepted.
			if (cmd[4] == START) {

				mainFrame.statusConexaoSerial(true);

			} else if (cmd[4] == ALTERA_PROG) {

				mainFrame.statusProgramacao(true);
			}
			break;
		}

		case EVENTO: {

			// Monta objeto Evento e grava no DB

			p[0] = cmd[2];

			// Pega Data e Hora
			int d = (cmd[4] & 0xF8);
			// Day is the top five bits of byte 4; the low bits are masked off, so rotating right
			// by 3 acts as a shift, and 0xA8 gives 21.
			int dia = Integer.rotateRight(d, 3);
			int mes = (cmd[4] & 0x07);
			// Month has four bits: the low three bits of byte 4 become bits 3 to 1, and bit 7 of
			// byte 5 supplies bit 0, so 0x05 with 0x80 gives 10 | 1 = 11.
			mes = Integer.rotateLeft(mes, 1);
			d = (cmd[5] & 0x80);
			if (d == 0x80) {
				mes = mes | 1;
			} else {
				mes = mes & 0xFE;
			}
			// Hour is bits 6 to 2 of byte 5, so 0x30 gives 12.
			int hora = (cmd[5] & 0x7C);
			hora = Integer.rotateRight(hora, 2);
			// Minute has six bits: bits 1 and 0 of byte 5 form the top two and the high nibble of
			// byte 6 the low four, so 0b10 with 0x3_ gives 32 | 3 = 35.
			int min = (cmd[5] & 0x03);
			min = Integer.rotateLeft(min, 4);
			int aux = (cmd[6] & 0xFF);
			aux = Integer.rotateRight(aux, 4);
			// Rotating right by 4 moves the low nibble to the top of the int; this mask drops it
			// and keeps the old high nibble.
			aux = aux & 0x0F;
			min = min | aux;

			// Gives day/month hour:minute with no year, for example 21/11 12:35.
			String datahora = String.format("%02d", dia)
					+ "/" + String.format("%02d", mes) + " "
					+ String.format("%02d", hora) + ":"
					+ String.format("%02d", min);

			evento.setDatahora(datahora);

			// Bit 3 of byte 6 selects relay 2, otherwise relay 1.
			d = (cmd[6] & 0x08);

			if (d == 0x08) {
				evento.setOrele(2);
			} else {
				evento.setOrele(1);
			}

			// Pega número do usuário
			int num = (cmd[7]);
			// User number has nine bits: byte 7 is the low eight and bit 0 of byte 6 is bit 8, so
			// 0x01 with 0x2C gives 300.
			d = (cmd[6] & 0x01);

			if (d == 0x01) {
				num = num | 0x100;
			} else {
				num = num & 0xFFFFFEFF;
			}

			// Numbers from 330 up are shown minus 330 in two digits, so 335 becomes 05; lower ones
			// use three digits, so 7 becomes 007.
			if (num > 329) {
				evento.setNumerousuario(String.format("%02d", num - 330));
			} else {
				evento.setNumerousuario(String.format("%03d", num));
			}

			d = (cmd[6] & 0x04);

			// Bit 2 of byte 6 marks the source: sensor for numbers from 330, remote control below
			// that, password when the bit is clear.
			if ((d == 0x04) && (num > 329)) {
				evento.setTipoacionamento("Sensor");
			} else if ((d == 0x04) && (num < 330))
				evento.setTipoacionamento("Controle remoto");
			else {
				evento.setTipoacionamento("Senha");
			}

			// Pega nome do usuário
			String nomeUsuario = "";
			// Bytes 8 to 19 are appended as characters, giving a twelve-character name with any
			// padding kept.
			for (int i = 8; i < 20; i++) {
				nomeUsuario = nomeUsuario + cmd[i];
			}

			evento.setNomeusuario(nomeUsuario);

			// Pega Bateria Baixa
			boolean b = false;
			// Bit 1 of byte 6 is the low-battery flag. A row for this user is inserted only if
			// none is listed and removed only if one is listed.
			d = (cmd[6] & 0x02);

			Bateriabaixa bateria = new Bateriabaixa();
			bateria.setNumerousuario(evento.getNumerousuario());
			bateria.setNomeusuario(evento.getNomeusuario());

			if (d == 0x02) {

				// Verifica se o usuário já existe na tabela
				List resultListData = bateriaDAO.listBateriaBaixa(bateria);

				if (resultListData.isEmpty()) {

					// Insere o registro na tabela de bateriabaixas
					bateriaDAO.insertBateriaBaixa(bateria);
				}

			} else {

				// Verifica se o usuário já existe na tabela
				List resultListData = bateriaDAO.listBateriaBaixa(bateria);

				if (!resultListData.isEmpty()) {

					// Remove o registro na tabela de bateriabaixas
					bateriaDAO.removeBateriaBaixa(bateria);
				}

			}

			// Only a successful insert leads to display, ACK and a refreshed total; otherwise NAK
			// is sent. Both carry the event code in p[0].
			if (eventoDAO.insertEvento(evento)) {

				// Exibe o Evento na tela
				mainFrame.exibeEvento(evento);
				b = true;
			}

			if (b) {

				sendCommand(ACK, p);

				// Atualiza o label de total de eventos na tela

				atualizaLabelQtdEventos();

			} else {

				sendCommand(NAK, p);
			}

			break;
		}

		// Acknowledged with its own code; nothing else is done.
		case 0x14: {

			p[0] = cmd[2];

			sendCommand(ACK, p);

			break;
		}

		// Answered with the PC's current date and time in a 0x13 frame.
		case 0x12: {

			sendCommand(0x13, dataHoraAtual());

			break;
		}

		// The programming is stored and acknowledged before the window is updated from it.
		case 0x08: {

			parseProgramacao(cmd);

			p[0] = cmd[2];

			sendCommand(ACK, p);

			exibeProgramacao();
			break;
		}

		case NAK: {

			// A refused START is sent again at once, and the window shows the link as down.
			if (cmd[4] == START) {

				sendCommand(START, null);

				mainFrame.statusConexaoSerial(false);

			} else if (cmd[4] == ALTERA_PROG) {

				mainFrame.statusProgramacao(false);
			}
		}

		default:
			break;
		}
	}

	/**
	 * Called from SerialPortComm's synchronized serialEvent, so frames are handled one at a time.
	 */
	@Override
	public void receive(char[] cmd) {

		receiveCommand(cmd);
	}

	/**
	 * senhaMestre needs at least four hex digits, each pair becoming one byte, so "5678" gives
	 * 0x56 and 0x78. tempo1 and tempo2 must parse as integers. Relay programs are stored plus one,
	 * the reverse of parseProgramacao.
	 */
	public void montaProgramacao(String senhaMestre, int prog1, int prog2,
			String tempo1, String tempo2, String msg1, String msg2, int opGeral) {

		String[] senha = new String[2];
		int[] senhaArray = new int[2];

		// Monta programação
		senha[0] = senhaMestre.substring(0, 2);
		senha[1] = senhaMestre.substring(2, 4);

		for (int i = 0; i < 2; i++) {
			senhaArray[i] = Integer.parseInt(senha[i], 16);
			senhaArray[i] = senhaArray[i] & 0xFF;
		}

		programacao.setSenhaMestre(senhaArray);
		programacao.setProgRele1(prog1 + 1);
		programacao.setProgRele2(prog2 + 1);
		programacao.setTempoRele1(Integer.parseInt(tempo1));
		programacao.setTempoRele2(Integer.parseInt(tempo2));
		programacao.setDataHora(dataHoraAtual()); // Pega data e hora atual
		programacao.setMsg1(toCodes(msg1));
		programacao.setMsg2(toCodes(msg2));
		programacao.setOpGerais(opGeral);

		// Monta array com dados da programação para gravar no microcontrolador
		int[] dados = new int[45];

		// Payload layout: 0-1 password, 2-5 relay program and time pairs, 6-11 date and time,
		// 12-27 message 1, 28-43 message 2, 44 general options. Messages must be at most 16
		// characters to stay in their slots.
		int[] senha_mestre = programacao.getSenhaMestre();
		dados[0] = senha_mestre[0];
		dados[1] = senha_mestre[1];
		dados[2] = programacao.getProgRele1();
		dados[3] = programacao.getTempoRele1();
		dados[4] = programacao.getProgRele2();
		dados[5] = programacao.getTempoRele2();

		int[] dh = programacao.getDataHora();
		for (int i = 0; i < 6; i++) {
			dados[i + 6] = dh[i];
		}

		int[] m1 = programacao.getMsg1();
		for (int i = 0; i < m1.length; i++) {
			dados[i + 12] = m1[i];
		}

		int[] m2 = programacao.getMsg2();
		for (int i = 0; i < m2.length; i++) {
			dados[i + 28] = m2[i];
		}

		dados[44] = programacao.getOpGerais();

		// Chama método que montará o frame para enviar ao
		// microcontrolador
		sendCommand(ALTERA_PROG, dados);
	}

	/**
	 * One int per char of p, so "AB" gives 65, 66; sendCommand later keeps only the low byte.
	 */
	private static int[] toCodes(String p) {
		int[] dados = new int[p.length()];
		for (int i = 0; i < dados.length; i++) {
			dados[i] = p.charAt(i);

		}
		return dados;
	}

	private static int[] dataHoraAtual() {
		int[] dados = new int[6];
		String[] dh = new String[6];
		Date data = new Date();

		// Separa dia, mes, ano
		dados[0] = data.getDate();// Day of month
		dados[1] = data.getMonth() + 1; // Month+jan=0
		dados[2] = data.getYear() - 100; // From 2000
		dados[3] = data.getHours();
		dados[4] = data.getMinutes();
		dados[5] = data.getSeconds();

		// Decimal digits reinterpreted as hex (BCD-style encoding)
		for (int i = 0; i < 6; i++) {
			dh[i] = dados[i] + "";
			// Decimal text parsed as hex puts each digit in its own nibble: 25 minutes gives "25",
			// then 0x25 = 37.
			dados[i] = Integer.parseInt(dh[i], 16);
			dados[i] = dados[i] & 0xFF;

		}

		return dados;
	}

	/**
	 * The received layout has no date and time: password at 4-5, relays at 6-9, messages at 10-25
	 * and 26-41, options at 42. The frame must have at least 43 chars.
	 */
	private void parseProgramacao(char[] prog) {
		int[] senhaMestre = new int[2];
		int[] msg1 = new int[16];
		int[] msg2 = new int[16];

		senhaMestre[0] = prog[4];
		senhaMestre[1] = prog[5];

		programacao.setSenhaMestre(senhaMestre);

		// Relé 1
		programacao.setProgRele1(prog[6] - 1);
		programacao.setTempoRele1(prog[7]);

		// Relé 2
		programacao.setProgRele2(prog[8] - 1);
		programacao.setTempoRele2(prog[9]);

		for (int i = 0; i < 16; i++) {
			msg1[i] = prog[i + 10];
			msg2[i] = prog[i + 26];
		}

		programacao.setMsg1(msg1);
		programacao.setMsg2(msg2);

		programacao.setOpGerais(prog[42]);
	}

	public void solicitaProg() {

		sendCommand(0x07, null);
	}

	private void exibeProgramacao() {

		String senha = "";
		String tempo1 = "";
		String tempo2 = "";
		String msg1 = "";
		String msg2 = "";

		// Two hex digits per byte, so 0x05 0x12 gives "0512".
		int[] s = programacao.getSenhaMestre();
		senha = senha + String.format("%02x", s[0])
				+ String.format("%02x", s[1]);

		// Three-digit times, so 60 becomes 060.
		tempo1 = String.format("%03d", programacao.getTempoRele1());
		tempo2 = String.format("%03d", programacao.getTempoRele2());

		int[] a = programacao.getMsg1();
		int[] b = programacao.getMsg2();

		// Reads exactly 16 codes from each message, so both arrays need at least that many.
		for (int i = 0; i < 16; i++) {
			msg1 = msg1 + (char) a[i];

			msg2 = msg2 + (char) b[i];

		}

		mainFrame.setaProg(senha, programacao.getProgRele1(),
				programacao.getProgRele2(), tempo1, tempo2, msg1, msg2,
				programacao.getOpGerais());

	}

	/**
	 * Sets programacao to fixed defaults and shows them in the window without sending anything to
	 * the device.
	 */
	public void progPadrao() {

		int[] s = new int[2];
		String senha = "";
		String tempo1 = "";
		String tempo2 = "";
		String msg1 = "";
		String msg2 = "";

		s[0] = 0x56;
		s[1] = 0x78;

		// toHexString does not pad, and gives two digits here only because both values are at
		// least 0x10: "56" + "78".
		senha = senha + Integer.toHexString(s[0])
				+ Integer.toHexString(s[1]);

		programacao.setSenhaMestre(s);
		programacao.setProgRele1(0);
		programacao.setProgRele2(0);

		tempo1 = "060";
		tempo2 = "060";

		programacao.setTempoRele1(60);
		programacao.setTempoRele2(60);

		msg1 = "  JFL  ALARMES  ";

		programacao.setMsg1(toCodes(msg1));

		msg2 = "    RDL-250     ";

		programacao.setMsg2(toCodes(msg2));

		programacao.setOpGerais(0x00);

		mainFrame.setaProg(senha, 0, 0, tempo1, tempo2, msg1, msg2, 0x00);

	}
	
	public boolean isConectado() {
		return conectado;
	}

	// Lê eventos no banco e exibe na jtable
	public void leEventos(int limite) {

		// Get Eventos do DB
		List<Object[]> list = eventoDAO.getLimitedEventos(limite);

		// Column 0 of each row is skipped; columns 1 to 5 become number, name, date and time,
		// relay and trigger type.
		List<Evento> resultList = new ArrayList<Evento>();
		
		for (Object[] row : list) {
			Evento result = new Evento();
			result.setNumerousuario((String) row[1]);
			result.setNomeusuario((String) row[2]);
			result.setDatahora((String) row[3]);
			result.setOrele((Integer) row[4]);
			result.setTipoacionamento((String) row[5]);
			resultList.add(result);
		}

		// preenche o Jtableeventos na mainform
		mainFrame.preencheJTableEventos(resultList);

	}

	public List<Bateriabaixa> leBateriaBaixas() {

		// Get Bateria Baixas do DB
		Bateriabaixa row = new Bateriabaixa();
		// Passed with no fields set; each returned row is read as number at index 0 and name at
		// index 1.
		List<Object[]> list = bateriaDAO.listBateriaBaixa(row);

		List<Bateriabaixa> resultList = new ArrayList<Bateriabaixa>();
		for (Object[] r : list) {
			Bateriabaixa result = new Bateriabaixa();
			result.setNumerousuario((String) r[0]);
			result.setNomeusuario((String) r[1]);
			resultList.add(result);
		}

		return resultList;
	}

	/**
	 * Reads the total count and shows it in the window; called after each acknowledged event.
	 */
	public void atualizaLabelQtdEventos() {

		int total = eventoDAO.getTotalEventos();
		mainFrame.setLabelTotalEventos(total);
	}
}
