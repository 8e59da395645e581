/*
 * Opens a serial port through the gnu.io API, writes raw bytes to it, and splits incoming bytes
 * into frames passed to a single registered listener. init lists the serial ports,
 * openSerialCommPort opens one at 9600 baud, 8 data bits, 1 stop bit, no parity and no flow
 * control, and registers this object for port events, and close releases it. Received bytes build
 * up in buffer across serialEvent calls until a whole frame starting with byte 74 is present. Each
 * frame is converted to chars and given to the listener. addListener must be called before data
 * arrives, and transmit needs a successful open.
 */
package com.brisaro.rdl250.comm;

import gnu.io.CommPortIdentifier;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.TooManyListenersException;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class SerialPortComm implements SerialPortEventListener {
   //DADOS DA COMUNICAÇÃO SERIAL
   private SerialCommListener listener = null;
   /**
    * input, output and port stay null until openSerialCommPort gets past the steps that set them.
    */
   private InputStream input = null;
   private OutputStream output = null;
   private SerialPort port = null;
   private Vector<CommPortIdentifier> ports = new Vector<CommPortIdentifier>();
   /**
    * Bytes received but not yet delivered as a frame; starts empty and is kept between serialEvent
    * calls.
    */
   private byte[] buffer = new byte[0];
   /**
    * Set only after every open step succeeds; close does anything only while it is true.
    */
   private boolean open = false;

   /**
    * Writes the whole array in one call; an IOException is printed and shown in an error dialog,
    * not rethrown, so the caller gets no failure result.
    */
   public void transmit(byte[] cmd){
     try {
		this.output.write(cmd);
    } catch (IOException e1) {
		e1.printStackTrace();
    	JOptionPane.showMessageDialog(null, "<html><b>Erro na porta serial!</b></html>"
    	                                  , "Comunicação",JOptionPane.ERROR_MESSAGE,
    	                                  new ImageIcon(getClass().getResource("/com/brisaro/rdl250/images/Error_64x64.png")));
    	}
   
}

   /**
    * Holds one listener; a later call replaces the earlier one.
    */
   public void addListener(SerialCommListener listener){
     this.listener = listener;
   }
 
   /**
    * After the port is obtained, each failing step closes it and returns false, leaving open
    * false.
    */
   public boolean openSerialCommPort(CommPortIdentifier cpi){
     try {
       // Waits up to 2000 ms for ownership, with "JFL" as the owner name passed to the port.
       this.port = ((SerialPort)cpi.open("JFL",2000));
     } catch (PortInUseException e1) {
		e1.printStackTrace();
     	return false;
     }
 
     try {
       this.input = this.port.getInputStream();
       this.output = this.port.getOutputStream();
     } catch (IOException e1) {
		e1.printStackTrace();
     	this.port.close();
     	return false;
     }
     // Without this the port raises no DATA_AVAILABLE events, so serialEvent would never read
     // anything.
     this.port.notifyOnDataAvailable(true);
 
     try {
       this.port.setSerialPortParams(9600, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
     } catch (UnsupportedCommOperationException e) {
		e.printStackTrace();
     	this.port.close();
     	return false;
     }
     try {
       this.port.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
     } catch (UnsupportedCommOperationException e) {
		e.printStackTrace();
     	this.port.close();
     	return false;
     }
 
     try {
       // Registered last, so events reach serialEvent only once the port is fully set up.
       this.port.addEventListener(this);
     } catch (TooManyListenersException e) {
		e.printStackTrace();
     	this.port.close();
     	return false;
     }
 
     this.open = true;
     
     return true;
   }
   /**
    * Clears and refills the same ports vector and returns it, so a vector returned earlier is
    * changed by later calls.
    */
   public Vector init(){
     this.ports.clear();
     //Enumerate system ports.
     Enumeration portList = CommPortIdentifier.getPortIdentifiers();
    while (portList.hasMoreElements()) {

       CommPortIdentifier portId = (CommPortIdentifier)portList.nextElement();
       //Include only serial ports.
       if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
         this.ports.add(portId);
       }
    }
	return this.ports;
   }
 
   /**
    * Synchronized so that overlapping events cannot interleave their updates to buffer.
    */
   public synchronized void serialEvent(SerialPortEvent event) {
     switch (event.getEventType()) {
     // Only DATA_AVAILABLE is handled; every other event type is ignored.
     case SerialPortEvent.BI:
 
       break;
     case SerialPortEvent.FE:
 
       break;
     case SerialPortEvent.PE:
 
       break;
     case SerialPortEvent.OE:
 
       break;
     case SerialPortEvent.CD:
 
       break;
     case SerialPortEvent.RI:
 
       break;
     case SerialPortEvent.DSR:
 
       break;
     case SerialPortEvent.CTS:
 
       break;
     case SerialPortEvent.OUTPUT_BUFFER_EMPTY:
 
       break;
     case SerialPortEvent.DATA_AVAILABLE:
       try
       {
         // The chunk size comes from available(), so one event can carry part of a frame or
         // several frames.
         byte[] data = new byte[this.input.available()];
         this.input.read(data);
         byte[] old = this.buffer;
         this.buffer = new byte[old.length + data.length];
         int count = 0;
         // Appends the new chunk after the held bytes: with 3 old bytes and 4 new ones the result
         // is old[0..2] followed by data[0..3].
         for (int i = 0; i < this.buffer.length; i++) {
           if ( i >= old.length) {
             this.buffer[i] = data[count];
             count++;
           } else {
             this.buffer[i] = old[i];
           }
         }
         // Frames start with 74 (0x4A, as built by sendCommand), and byte 1 holds the total length
         // minus 2. Nothing is judged until 5 bytes, the shortest frame, are buffered. Leading
         // bytes are dropped one by one until a frame can be judged.
         while ( this.buffer.length >= 5) {
           if (this.buffer[0] == 74)
           {
             // A length byte that fits the buffer delivers the frame and keeps the bytes after it,
             // the start of the next frame (none on an exact match). A larger one waits for more data.
             if ((this.buffer[1] & 0xFF) <= this.buffer.length - 2) {
               // Example: a length byte of 3 gives fim 5, so bytes 0 to 4 are delivered and bytes
               // 5 onward are kept.
               int fim = (this.buffer[1] & 0xFF) + 2;
               this.listener.receive(convert(Arrays.copyOf(this.buffer, fim)));
               this.buffer = Arrays.copyOfRange(this.buffer, fim, this.buffer.length);
             } else {
               break;
             }
           } else  {
             // Drops one byte that cannot start a frame and checks again; the loop stops once
             // fewer than 5 bytes remain.
             byte[] old1 = this.buffer;
             this.buffer = new byte[this.buffer.length - 1];
             for (int j = 1; j < old1.length; j++) {
               this.buffer[(j - 1)] = old1[j];
             }
           }
         }
         // This break leaves the switch. If the read throws, buffer has not yet been replaced, so
         // the held bytes stay as they were.
         break;
       }
       catch ( IOException e )
       {
         e.printStackTrace();
       }
     }
 
   }
 
   /**
    * Does nothing unless open. An IOException from closing a stream skips the remaining steps,
    * leaves open true and shows an error dialog.
    */
   public void close(){
     try {
       if (this.open) {
         this.input.close();
         this.output.close();
         this.port.removeEventListener();
         this.port.close();
         this.open = false;
       }
     } catch (IOException e) {
		e.printStackTrace();
	    JOptionPane.showMessageDialog(null, "<html><b>Erro na porta serial!</b></html>"
	                                      , "Comunicação",JOptionPane.ERROR_MESSAGE,
	                                      new ImageIcon(getClass().getResource("/com/brisaro/rdl250/images/Error_64x64.png")));
 		}
   }
 
   /**
    * Maps each byte to its unsigned value 0 to 255 as a char, so byte -1 becomes char 255 and 0x4A
    * stays 74.
    */
   private char[] convert(byte[] bytes) {
     char[] out = new char[bytes.length];
     for ( int i = 0; i < bytes.length; i++) {
       if (bytes[i] < 0)
         out[i] = ((char)(bytes[i] + 256));
       else
         out[i] = ((char)bytes[i]);
     }
     return out;
   }
 
}
