/*
 * Holds the process-wide connection state that screens and ButiClient share: the single client,
 * the incoming message queue, the session id, the chat lists and the two sequence histories.
 * enviarMsg is the path that stamps and sends outgoing messages.
 */
package com.ralleria.net;

import java.util.ArrayList;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import logging.GameLogger;

//VARIABLES GLOBALS DE CONNEXIÓ AMB BUTISERVER
public class ConnexioGlobal {
    public static ButiClient client = null;
    public static Queue<Object> cua = new ConcurrentLinkedQueue<>();
    public static UUID sessio;
    public static Protocol.msgIniciPartida msgIniciPartida;
    public static ArrayList<MissatgeChat> llistaMissatgeChat = new ArrayList<>();
    public static ArrayList<Protocol.msgChat> llistaMissatgeChatPrivada = new ArrayList<>();
    public static ArrayList<Object> histMsgEnviatsCS = new ArrayList<>(); //msgs Client -> Servidor
    public static ArrayList<Object> histMsgRebutsSC = new ArrayList<>(); //msgs Servidor -> Client

    /**
     * A new tracked message gets a seq one above the last sent entry: after seq 4 the next is 5,
     * and the first ever is 1. Retries and untracked sends keep their seq and stay out of the
     * history that ButiClient compares with the server's sync reply.
     */
    public static boolean enviarMsg(Object msg, boolean reintent, boolean controlarSequencia) {
        //ponemos número de secuencia si no es un reintento y si se quiere que quede registrado
        if(!reintent && controlarSequencia) {
            int ultimSeq = 0;
            if (  histMsgEnviatsCS!=null && !histMsgEnviatsCS.isEmpty()){
                ultimSeq = ((Protocol.msgGeneric) histMsgEnviatsCS.get(histMsgEnviatsCS.size()-1)).seq;
            }
            ultimSeq++;
            ((Protocol.msgGeneric) msg).seq = ultimSeq;
        }
        if (msg instanceof Protocol.msgGeneric){
            if (sessio != null){
                ((Protocol.msgGeneric) msg).sessio = sessio.toString();
            } else {
                ((Protocol.msgGeneric) msg).sessio = "";
            }
            GameLogger.debug("[" + client.getUsuari() + "] enviarMsg: " + msg.getClass().getName() + " seq: " +
                    ((Protocol.msgGeneric) msg).seq + " reintent: " + reintent + " gravarHistoric: " + controlarSequencia);
        }
        if(!reintent && controlarSequencia) {
            histMsgEnviatsCS.add(msg);
        }
        // True only when connected and sendTCP reported a nonzero byte count.
        return (client.getClient().isConnected() && client.getClient().sendTCP(msg) != 0);
    }
}
