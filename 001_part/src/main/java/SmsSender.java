import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends one fixed text message through the wireless messaging API and reports the result as an
 * int: 1 on success, negative values for the stage that failed.
 */
public class SmsSender{

    // procedure to send message
    public static int sendMessage(
            String toNumber, 
            String fromName, 
            String stringMessage
    ){
        // The same sms address is used both to open the connection and as the message's
        // destination.
        String address = "sms://5550100";
        MessageConnection conn = null;
        // validate the toNumber, fromName and message
        String messageBody = new String("");

        // Any null or empty argument returns -1 before a connection is opened.
        if(toNumber == null || fromName == null || stringMessage == null || 
                toNumber.length()<1 || fromName.length()<1 || 
                stringMessage.length()<1){
            return -1;
        } else {
           // Builds a colon-separated body from fixed fields, with a leading colon and two
           // trailing ones.
           messageBody = 
                   ":"
                   +"ExampleGames"
                   +":"
                   +"1.0"
                   +":"
                   +"Richman"
                   +":"
                   +"1"
                   +":"
                   +"Example Studio"
                   +":"
                   +"APP_ID_PLACEHOLDER"
                   +":"
                   +":"
                ;
        }

        // The body is capped at 70 characters; as built above it is 63 characters, so this check
        // passes unless the fields grow.
        if ( messageBody.length()>70 ) {
           return -1;
        }

        // success
        int returnInt = 1;

        // attempt to send message
        try {
            // Opening failures map to -2 (I/O), -3 (permission) and -4 (null pointer), and no
            // close is attempted because conn was never assigned.
            conn = (MessageConnection)Connector.open(address);
        } catch (IOException ioe) {
            return -2;
        } catch (SecurityException se) {
            return -3;
        } catch (NullPointerException npe) {
            return -4;
        }

        // Failures while building or sending map to -5, -6 and -7, and each catch closes the
        // connection before returning its code.
        try  {
            // Create the message
            TextMessage txtMessage = 
            (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);

            // Set the payload text
            txtMessage.setPayloadText(messageBody);

            // Set the sending address
            txtMessage.setAddress(address);

            // Send the Text Message
      conn.send(txtMessage);
      conn.close();

        } catch(IOException ioe) {
            returnInt = -5;
            try {
                conn.close();
                return returnInt;
            } catch(IOException ioeInsideCloseCatch) {
                return returnInt;
            }
        } catch(SecurityException se) {
            returnInt = -6;
            try {
                conn.close();
                return returnInt;
            } catch(IOException ioeInsideCloseCatch) {
                return returnInt;
            }
        } catch(NullPointerException npe) {
            returnInt = -7;
            try {
                conn.close();
                return returnInt;
            } catch(IOException ioeInsideCloseCatch) {
                return returnInt;
            }
        } finally {
            // always make sure the connection is closed
            try {
                // This runs even after a catch has returned, so close is attempted on every exit
                // from the send block, and a failed close is ignored.
                conn.close();
            } catch(IOException ioeInsideCloseCatch) {
            }
      } // end inner try, catch, finally
      // if this succeeds then return 1
      return returnInt;
   }
}
