/*
 * Keeps one Kryonet TCP connection to the game server and turns incoming protocol objects into
 * entries of a caller-supplied queue. The constructor registers a listener and then connects on a
 * separate thread, so callers poll siConnectant and siConnexioButiserverError to learn the
 * outcome. The listener tracks connection state in estatClient and records when the last protocol
 * message arrived. For a remote client during a game, it asks for a resynchronisation when
 * keep-alives arrive without real traffic. It also checks the server's sync reply against the
 * sent-message history that enviarMsg in ConnexioGlobal fills.
 */
package com.ralleria.net;

import com.badlogic.gdx.Gdx;
import com.esotericsoftware.kryonet.Client;
import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Queue;

import logging.GameLogger;

public class ButiClient {
    Client client;
    /**
     * Set by the listener on connect and disconnect and by callers through setEstatClient; the
     * keep-alive check only acts in PARTIDA_EN_CURS.
     */
    Protocol.EstatClient estatClient;
    /**
     * Only 'R' or 'B'; any other constructor value becomes 'R'. Only 'R' triggers render wake-ups
     * and the keep-alive resync.
     */
    final char tipus;
    String usuari;
    String usuariNom;
    private volatile Boolean connectant = false;
    private volatile Boolean ErrorConnexioButiserver = false;
    /**
     * Time of the last received com.ralleria.net.Protocol object, compared with the current time when a
     * keep-alive arrives.
     */
    private Timestamp tsUltimMissatge;

    /**
     * Milliseconds of silence since tsUltimMissatge after which a keep-alive triggers a sync
     * request.
     */
    private long PARAM_CONTROL_ULTIMMSG = 8000;    //8 segons

    public boolean siConnectant()
    {
        return connectant;
    }

    public boolean siConnexioButiserverError()
    {
        return ErrorConnexioButiserver;
    }

    public ButiClient(char tipusButiClient, final String usuari, final String usuariNom, final Queue<Object> cuaDadesRebudas)
    {
        if(tipusButiClient != 'R' && tipusButiClient != 'B'){
            GameLogger.warn("Tipus de client desconegut: " + tipusButiClient);
            GameLogger.warn("S'assumeix Remot");
            tipus = 'R';
        }else{
            tipus = tipusButiClient;

        }
        this.usuari = usuari;
        this.usuariNom = usuariNom;
        client = new Client(1232896,2097152);
        client.start();
        estatClient = Protocol.EstatClient.DESCONNEXIO;
        Protocol.register(client);
        client.addListener(new Listener() {
            public void connected(Connection connection) {
                estatClient = Protocol.EstatClient.CONNECTAT;
                ErrorConnexioButiserver = false;
                // Remote clients switch to continuous rendering and request a frame so the screen
                // reflects the new state without waiting for input; the same pair recurs in each
                // event below.
                if (tipus=='R') {
                    Gdx.graphics.setContinuousRendering(true);
                    Gdx.graphics.requestRendering();
                }
            }
            public void disconnected(Connection connection) {
                // The state drops to DESCONNEXIO only when the global queue is drained, so
                // messages still waiting there are handled under the previous state.
                if (ConnexioGlobal.cua.isEmpty()){
                    estatClient = Protocol.EstatClient.DESCONNEXIO;
                }

                if (tipus=='R') {
                    Gdx.graphics.setContinuousRendering(true);
                    Gdx.graphics.requestRendering();
                }
            }
            public void received(Connection connection, Object object) {
                // Example: a keep-alive arriving 9000 ms after the last protocol message, during a
                // game, with nothing queued, sends msgSincro with seq 0 and ultimSeq set to the
                // seq of the last received message, or 0 if none is recorded.
                if (tipus=='R' && object.toString().contains("KeepAlive") && estatClient == Protocol.EstatClient.PARTIDA_EN_CURS && cuaDadesRebudas.isEmpty()){
                    Timestamp ahir_msec = new Timestamp(System.currentTimeMillis());
                    if (ahir_msec.getTime() - tsUltimMissatge.getTime() > PARAM_CONTROL_ULTIMMSG){
                        GameLogger.info("[KeepAlive] han passat " + (ahir_msec.getTime() - tsUltimMissatge.getTime()) + " milisegons des de l'últim missatge del servidor. Iniciem sincronització.");
                        Protocol.msgSincro msgSync = new Protocol.msgSincro();
                        msgSync.seq=0;
                        int tamHistoric = ConnexioGlobal.histMsgRebutsSC.size();
                        if (tamHistoric==0){
                            msgSync.ultimSeq=0;
                        }else{
                            msgSync.ultimSeq=((Protocol.msgGeneric) ConnexioGlobal.histMsgRebutsSC.get(tamHistoric-1)).seq;
                        }
                        client.sendTCP(msgSync);
                    }
                }
                // Only objects whose toString contains the Protocol class name count as game
                // traffic; anything else neither refreshes the timestamp nor reaches the queue.
                if (object.toString().contains("com.ralleria.net.Protocol")){
                    tsUltimMissatge = new Timestamp(System.currentTimeMillis());
                    if (object instanceof Protocol.msgRespostaSincro){
                        int tamHistoric = ConnexioGlobal.histMsgEnviatsCS.size();
                        int ultim=0;
                        if (tamHistoric!=0){
                            ultim = ((Protocol.msgGeneric) ConnexioGlobal.histMsgEnviatsCS.get(tamHistoric -1)).seq;
                        }
                        // If the server's last seen sequence differs from the seq of the last
                        // entry in histMsgEnviatsCS (0 when empty), for example 5 against 7, the
                        // connection is closed.
                        if(((Protocol.msgRespostaSincro) object).ultimSeq != ultim){
                            Gdx.app.error("msgRespostaSincro", "Servidor: " + ((Protocol.msgRespostaSincro) object).ultimSeq + " Client: " + ultim);
                            client.close();
                            if (tipus == 'R') {
                                Gdx.graphics.setContinuousRendering(true);
                                Gdx.graphics.requestRendering();
                            }
                        }
                        // Sync replies are consumed here and never queued, whether or not they
                        // matched.
                        return;
                    }
                }
                if (object.toString().contains("com.ralleria.net.Protocol")) {
                    cuaDadesRebudas.add(object);

                    if (tipus == 'R') {
                        Gdx.graphics.setContinuousRendering(true);
                        Gdx.graphics.requestRendering();
                    }
                }
            }
        });

        //============= Connexió al butiServer
        connectant = true;
        new Thread() {
            @Override
            public void run() {
                // The connect call blocks for up to 5000 ms, so it runs off the constructor's
                // thread; connectant brackets it and an IOException sets the error flag.
                // The host is the setting butiserver.host (a system property), game-server.example by default.
                connectant = true;
                try {
                    client.connect(5000, System.getProperty("butiserver.host", "game-server.example"), 24755);
                } catch (IOException e) {
                    GameLogger.warn("Error no s'ha pogut fer connexió: " + e.getMessage());
                    ErrorConnexioButiserver = true;
                }
                connectant = false;
            }
        }.start();
    }

    public Client getClient(){
        return client;
    }
    public Protocol.EstatClient getEstatClient(){
        return estatClient;
    }
    public void setEstatClient(Protocol.EstatClient estat){
        estatClient = estat;
    }

    public char getTipus() {
        return tipus;
    }

    public String getUsuari(){
        return usuari;
    }
    public String getUsuariNom(){
        return usuariNom;
    }
    public boolean siConnectat(){
        if (client == null) {
            return false;
        }else {
            return client.isConnected();
        }
    }
    public void desconnectar(){
        client.close();
    }
    /**
     * Stops the Kryonet client entirely, unlike desconnectar, which only closes the connection,
     * and clears the error flag.
     */
    public void acabar(){
        client.stop();
        ErrorConnexioButiserver = false;
    }
}
