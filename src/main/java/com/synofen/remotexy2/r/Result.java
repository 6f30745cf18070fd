/*
 * Outcome of an operation, SUCCESS, ERROR or CANCEL, together with a message text. error wraps one
 * message, and cancelled and success each carry an empty one. errorFromJson collects every field
 * of a JSON error object, and the map constructor joins them into one message separated by CRLF.
 */
package com.synofen.remotexy2.r;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Result {

    enum Status {
        SUCCESS,
        ERROR,
        CANCEL
    }

    private Status status;
    private String message;

    Result(Status status, String message) {
        this.status = status;
        this.message = message;
        HashMap<String, String> messages = new HashMap<>();
    }

    /**
     * Messages come from HashMap.values(), whose order is unspecified, so {"a":"x","b":"y"} may
     * give "x\r\ny" or "y\r\nx"; an empty map gives "".
     */
    Result(Status status, HashMap<String, String> messages) {
        this.status = status;
        String combinedMessage = "";
        for (String msg : messages.values()) {
            if (!combinedMessage.equals(""))
                combinedMessage += "\r\n";
            combinedMessage += msg;
        }
        this.message = combinedMessage;
    }

    public static Result error(String message) {
        return new Result(Status.ERROR, message);
    }

    public static Result errorFromJson(JSONObject errors) {

        HashMap<String,String> messages = new HashMap<String,String>();

        JSONArray names = errors.names();
        // names() is null for an empty object, which leaves no messages and so an empty error
        // message.
        for (int i = 0; names != null && i < names.length(); i++) {

            // A field whose read throws JSONException is dropped, and the remaining fields are
            // kept.
            try {

                String name = names.getString(i);
                String value = errors.getString(name);
                messages.put(name, value);

            } catch (JSONException ex) {

            }

        }

        return new Result(Status.ERROR, messages);
    }

    public static Result cancelled() {
        return new Result(Status.CANCEL, "");
    }

    public static Result success() {
        return new Result(Status.SUCCESS, "");
    }

    public boolean isCancelled() {
        return status == Status.CANCEL;
    }

    public boolean isError() {
        return status == Status.ERROR;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return status == Status.SUCCESS;
    }
}
