/*
 * Sends ranking requests to a remote score server and turns its replies into maps for a listener.
 * Each public request method joins key=value pairs with DELIMITER and starts a RankingConnection
 * task. That task encrypts the message with CryptMe, sends it as a GET query parameter, then reads
 * and decrypts the body off the main thread. onPostExecute sorts the reply into connection error,
 * custom message or a score table parsed by the parse methods, and reports it with the request
 * type to the listener set through setOnRankingResponseListener. The listener is read only when
 * the reply arrives, so it may be set after a request starts.
 */
package mobi.welvelin.memoryduel.highscores;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class GlobalDBActions {
    private final static String HOSTNAME = "ranking.example";

    private final static String PORT = "8080";

    private final static String GAME_NAME = "MemoryDuel";

    private final static String URL = "http://" + HOSTNAME + ":" + PORT + "/" + GAME_NAME
            + "?message=";

    public final static String GAME = "game";

    public final static String ID = "id";

    public final static String SCORE = "score";

    public final static String NAME = "name";

    public final static String USER_POSITION = "userPosition";

    public final static String RANK = "rank";

    /**
     * Separates key=value pairs in outgoing messages and the three fields (rank, name, score) of
     * each reply entry.
     */
    public final static String DELIMITER = "\ue001";

    public final static String NAME_DELIMITER = "\ue002";

    /**
     * Separates the count, each entry and, for neighbor requests, the trailing user position in a
     * reply.
     */
    public final static String ENTRY_DELIMITER = "~";

    private final static String REQ_NEAR = "requestNear";

    private final static String REQ_TOP_SCORES = "requestTopScores";

    public final static String NUMBER_OF_RESULTS = "numberOfResults";

    /**
     * Request types are passed back unchanged to the listener so it can tell which call a reply
     * belongs to.
     */
    public final static int TYPE_RANK = 500;

    public final static int TYPE_RANK_PLUS_NEIGHBORS = 501;

    public final static int TYPE_TOP_SCORES = 502;

    /**
     * Result codes for the listener: RESP_CUSTOM arrives through the String overload, the others
     * through the list overload.
     */
    public final static int RESP_CONNECTION_ERROR = 550;

    public final static int RESP_PARSING_ERROR = 551;

    public final static int RESP_SUCCESS = 552;

    public final static int RESP_CUSTOM = 553;

    private static final String TAG = "GlobalDBActions";

    private Context context;

    /**
     * Checked only in onPostExecute; if it is null when a reply arrives, that reply is dropped.
     */
    protected OnRankingResponseListener rankRespLsnr;

    public GlobalDBActions(Context context) {
        this.context = context;

    }

    /**
     * Asks for the rank of one score, e.g.
     * score=1200<D>name=P1<D>id=<uid><D>game=MemoryDuel<D>salt=<n>. The reply is a single entry
     * that onPostExecute wraps in a one-element list.
     */
    public void getRank(long score, String name) {
        SecureRandom random = new SecureRandom();
        StringBuffer message = new StringBuffer();
        message.append(SCORE + "=" + score);
        message.append(DELIMITER + NAME + "=" + name);
        message.append(DELIMITER + ID + "=" + CryptMe.getDeviceUID(context));
        message.append(DELIMITER + GAME + "=" + GAME_NAME);
        // Appends a random 0–999 value, so two identical requests differ before encryption.
        message.append(DELIMITER + "salt=" + random.nextInt(1000));
        Log.d(TAG, message.toString());
        // A fresh task is needed per call because an AsyncTask instance can be executed only once.
        new RankingConnection(TYPE_RANK).execute(message.toString());

    }

    /**
     * Same as getRank plus requestNear=neighbors, so the reply is a table around the player
     * followed by the player's position; the score arrives here as text.
     */
    public void getGlobalScores(String score, String name, int neighbors) {
        SecureRandom random = new SecureRandom();
        StringBuffer message = new StringBuffer();
        message.append(SCORE + "=" + score);
        message.append(DELIMITER + NAME + "=" + name);
        message.append(DELIMITER + ID + "=" + CryptMe.getDeviceUID(context));
        message.append(DELIMITER + REQ_NEAR + "=" + neighbors);
        message.append(DELIMITER + GAME + "=" + GAME_NAME);
        message.append(DELIMITER + "salt=" + random.nextInt(1000));
        Log.d(TAG, message.toString());
        new RankingConnection(TYPE_RANK_PLUS_NEIGHBORS).execute(message.toString());

    }

    /**
     * Sends only the wanted count and the game name; no player data or device id goes out.
     */
    public void getTopScores(int numberOfScores) {
        SecureRandom random = new SecureRandom();
        StringBuffer message = new StringBuffer();
        message.append(REQ_TOP_SCORES + "=" + numberOfScores);
        message.append(DELIMITER + GAME + "=" + GAME_NAME);
        message.append(DELIMITER + "salt=" + random.nextInt(1000));
        Log.d(TAG, message.toString());
        new RankingConnection(TYPE_TOP_SCORES).execute(message.toString());

    }

    /**
     * Expects "<table>~<position>". For "2~e1~e2~7", position is "7" and table "2~e1~e2" yields
     * two entries. Then the header {numberOfResults=2, userPosition=7} is inserted at index 0,
     * giving three maps. Returns null when there is no "~" or the table fails to parse.
     */
    private ArrayList<HashMap<String, String>> parseGlobalScoresResponse(String response) {

        // Without any "~" the reply holds neither a table nor a position.
        if (response.lastIndexOf(ENTRY_DELIMITER) < 0) {
            Log.i(TAG, "failed to parse server response");
            return null;
        }
        String position = response.substring(response.lastIndexOf(ENTRY_DELIMITER) + 1);
        Log.d(TAG, "position in array: " + position);
        ArrayList<HashMap<String, String>> result = parseScoreTableResponse(response.substring(0,
                response.lastIndexOf(ENTRY_DELIMITER)));
        if (result == null) {
            result = null;
        } else {
            HashMap<String, String> header = new HashMap<String, String>(2);
            // Taken before the header is inserted, so it counts entry maps only, not the header.
            header.put(NUMBER_OF_RESULTS, String.valueOf(result.size()));
            header.put(USER_POSITION, position);
            result.add(0, header);
        }

        return result;
    }

    /**
     * Top-score replies are a bare table with no trailing position, so they go straight to the
     * table parser.
     */
    private ArrayList<HashMap<String, String>> parseTopScoresResponse(String response) {
        return parseScoreTableResponse(response);

    }

    /**
     * Splits one entry on DELIMITER into rank, name and score, in that order. Any field count
     * other than three gives null; since split drops trailing empty strings, an empty score field
     * also gives null.
     */
    private HashMap<String, String> parseSingleResult(String responseString) {
        String[] responseArray;
        HashMap<String, String> responseMap = new HashMap<String, String>();
        responseArray = responseString.split(DELIMITER);
        if (responseArray.length != 3) {
            responseMap = null;
        } else {

            responseMap.put(RANK, responseArray[0]);
            responseMap.put(NAME, responseArray[1]);
            responseMap.put(SCORE, responseArray[2]);

        }

        return responseMap;
    }

    /**
     * Parses "count~entry1~...~entryN". A reply of exactly "0" means no scores and also returns
     * null, which onPostExecute reports as RESP_PARSING_ERROR.
     */
    private ArrayList<HashMap<String, String>> parseScoreTableResponse(String response) {
        ArrayList<HashMap<String, String>> list;
        if (response.equals("0")) {
            Log.i(TAG, "Server empty");
            list = null;
        } else {

            try {
                String[] responseArray = response.split(ENTRY_DELIMITER);
                int numberOfResults = Integer.parseInt(responseArray[0]);
                // The count may not exceed the entries present. "3~a~b" splits into three parts,
                // and 3 > 2 is rejected. Entries beyond the count are ignored.
                if (numberOfResults < 0 || numberOfResults > responseArray.length - 1) {
                    // parse error
                    Log.i(TAG, "failed to parse server response");
                    return null;
                }
                list = new ArrayList<HashMap<String, String>>(numberOfResults);
                // Starts at 1 because index 0 of the split holds the count.
                for (int i = 1; i <= numberOfResults; i++) {
                    // A single malformed entry discards the whole table rather than returning a
                    // partial one.
                    HashMap<String, String> entry = parseSingleResult(responseArray[i]);
                    if (entry == null) {
                        // parse error
                        list = null;
                        Log.i(TAG, "failed to parse server response");
                        return null;

                    } else {
                        list.add(entry);
                    }
                }
            } catch (NumberFormatException e) {
                // Reached when the count field is not an integer; list stays null.
                e.printStackTrace();
                // parsing error
                list = null;
                Log.i(TAG, "failed to parse server response");
            }

        }
        return list;
    }

    public void setOnRankingResponseListener(OnRankingResponseListener rankRespLsnr) {
        this.rankRespLsnr = rankRespLsnr;
    }

    /**
     * The list overload carries connection errors, parse errors (with a null list) and successes.
     * The String overload carries only RESP_CUSTOM text.
     */
    public interface OnRankingResponseListener {
        void onServerResponse(int requestType, int resultCode,
                ArrayList<HashMap<String, String>> results);

        void onServerResponse(int requestType, int resultCode, String results);
    }

    /**
     * Performs one request off the UI thread; type selects the parser used in onPostExecute.
     */
    protected class RankingConnection extends AsyncTask<String, Integer, String> {

        int type;

        public RankingConnection(int requestType) {
            type = requestType;
        }

        /**
         * Changes which parser handles the reply, so it only has an effect before onPostExecute
         * runs.
         */
        protected void setRequestType(int type) {
            this.type = type;
        }

        protected int getRequestType() {
            return type;
        }

        @Override
        protected String doInBackground(String... score) {
            String responseString = null;
            CryptMe cryptMe = new CryptMe();

            HttpClient client = new DefaultHttpClient();
            // Only score[0], the plaintext message, is used; it is encrypted before being placed
            // in the URL.
            HttpGet request = new HttpGet(URL + cryptMe.encrypt(score[0]));
            int counter = 0;
            // counter starts at 0 and is incremented after a failed attempt, so the loop makes one
            // attempt, waits one second on failure and exits with responseString null.
            while (counter <= 0) {
                try {

                    HttpResponse response = client.execute(request);

                    HttpEntity entity = response.getEntity();
                    byte[] buffer = new byte[1024];
                    InputStream is = entity.getContent();
                    // The body is read to its end, since a reply can come in several reads.
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    // The first read is kept apart so an empty body, where the first read returns
                    // -1, can be told apart from a real reply.
                    int numBytes = is.read(buffer);
                    for (int read = numBytes; read != -1; read = is.read(buffer)) {
                        body.write(buffer, 0, read);
                    }
                    is.close();
                    // An empty body skips the break, counts as a failed attempt and leaves the
                    // result null, which becomes RESP_CONNECTION_ERROR.
                    if (numBytes != -1) {
                        Log.i(TAG, "Connection to ranking successful");
                            String entityContents = body.toString();
                        Log.i(TAG, "Response: " + entityContents);
                        // The decrypted text, not the raw body, is what onPostExecute parses.
                        responseString = cryptMe.decrypt(entityContents);

                        break;
                    }
                } catch (ClientProtocolException e) {
                    e.printStackTrace();

                } catch (IOException e) {
                    e.printStackTrace();
                }
                counter++;
                Log.i(TAG, "Error contacting server. Tryout #" + counter);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Shuts down the connection manager whether or not a reply was received.
            client.getConnectionManager().shutdown();
            return responseString;
        }

        @Override
        protected void onPostExecute(String strResponse) {
            // Runs on the UI thread, so listener callbacks can touch views directly.
            super.onPostExecute(strResponse);
            if (rankRespLsnr != null) {
                ArrayList<HashMap<String, String>> response = null;
                // hay error de conexion
                if (strResponse == null) {
                    rankRespLsnr.onServerResponse(type, RESP_CONNECTION_ERROR, response);
                } else if (strResponse.startsWith("message=")) {// respuesta
                                                                // especial del
                                                                // server
                    String answer = strResponse.substring(strResponse.indexOf("=") + 1);
                    // Passes the text after the first "=", so "message=Try later" delivers "Try
                    // later" with RESP_CUSTOM.
                    rankRespLsnr.onServerResponse(type, RESP_CUSTOM, answer);
                } else {// respuesta del server OK
                    // Here the reply is non-null and not a custom message; the request type picks
                    // its parser.
                    switch (type) {
                        case TYPE_RANK:
                            Log.d(TAG, "response received. parsing result without neighbors");
                            // A rank reply is one bare entry with no count or delimiter "~", so it
                            // is parsed directly and wrapped in a one-element list.
                            HashMap<String, String> hashResponse = parseSingleResult(strResponse);
                            if (hashResponse == null) {
                                rankRespLsnr.onServerResponse(type, RESP_PARSING_ERROR, response);
                            } else {
                                response = new ArrayList<HashMap<String, String>>();
                                response.add(hashResponse);
                                rankRespLsnr.onServerResponse(type, RESP_SUCCESS, response);
                            }
                            break;

                        case TYPE_RANK_PLUS_NEIGHBORS:
                            Log.d(TAG, "response received. parsing result with neighbors");
                            response = parseGlobalScoresResponse(strResponse);
                            if (response == null) {
                                rankRespLsnr.onServerResponse(type, RESP_PARSING_ERROR, response);
                            } else {
                                rankRespLsnr.onServerResponse(type, RESP_SUCCESS, response);
                            }
                            break;
                        case TYPE_TOP_SCORES:
                            Log.d(TAG, "response received. parsing result without neighbors");
                            response = parseTopScoresResponse(strResponse);
                            if (response == null) {
                                rankRespLsnr.onServerResponse(type, RESP_PARSING_ERROR, response);
                            } else {
                                rankRespLsnr.onServerResponse(type, RESP_SUCCESS, response);
                            }
                            break;

                        default:
                            // An unknown type produces no callback at all.
                            break;
                    }
                }
            }
        }
    }
}
