/*
 * Reply body for LoginAPI.userLogin, filled from the server's response fields.
 */
package edu.torrirex.myuk.model;

public class LoginAttemptMessage {
    public Boolean LoginSuccessful;
    public String Message;
    public String Ticket;
    public String TicketIssued;
    public String Type;
}
