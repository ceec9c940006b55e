/*
 * Holds one notification as read from the database or server: its title, text, three date-time
 * strings, and read, permanent, favourite and marked flags. Setting the modification or reception
 * date-time parses it into separate display date and time strings, and setting the expiration date
 * parses it into a display date. compareTo orders items by modification date-time, which
 * NotificationRegistry reverses to list the newest first. serverId, read and listIndex are
 * package-visible so the registry can set them directly, bypassing the setters and their logging.
 */
package com.dorlatia.insite.eprocom.model;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NotificationItem implements Comparable<NotificationItem>{

    /**
     * Local _id of the row; it stays 0 until cursorToItem sets it from the database.
     */
    private int databaseId = 0;
    /**
     * Server id, also the key, as text, under which NotificationRegistry maps the item.
     */
    int serverId = 0;
    //textcontenu lié au titre de la news
    private String title;
    //texte contenant les informations de la news
    private String information;
    //date de modification de la news
    private String modificationDateTime;
    /**
     * The display fields are derived by the setters and stay null until a parsable value is set; a
     * failed parse keeps the previous value.
     */
    private String modificationDate;
    private String modificationTime;
    private String receptionDateTime;
    private String receptionDate;
    private String receptionTime;
    /**
     * Parsed with the date-only pattern yyyy-MM-dd, unlike the other two date-times.
     */
    private String expirationDateTime;
    private String expirationDate;
    //news lu ou non
    boolean read = false;
    //est ce la news est permanente
    private boolean permanent;
    //est ce que la news est marque comme favorite
    private boolean favorite;
    //est ce que la news est selectionné
    private boolean marked;
    //position de la news dans la liste
    int listIndex = 0;


    public NotificationItem() {
        read=false;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    /**
     * Sets the modification date-time through the same parse as its setter, leaving the other
     * dates null.
     */
    public NotificationItem(String subject, String txt, String modificationDateTime) {
        this.title = subject;
        this.information = txt;
        this.modificationDateTime = modificationDateTime;
        this.parseModificationDate(modificationDateTime);
        read = false;
    }

    private void parseModificationDate(String date){
        if (date !=null) {
            // Input must match yyyy-MM-dd'T'HH:mm:ss.SSS with milliseconds, and is split into
            // dd/MM/yyyy and a 24-hour HH:mm:ss. A null string skips the parse, and a mismatch
            // prints the stack trace and leaves the old fields.
            SimpleDateFormat inputSDF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
            SimpleDateFormat outputDF = new SimpleDateFormat("dd/MM/yyyy");
            SimpleDateFormat outputTF = new SimpleDateFormat("HH:mm:ss");
            try {
                Date d = inputSDF.parse(date);
                this.modificationDate = outputDF.format(d);
                this.modificationTime = outputTF.format(d);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    private void parseReceptionDate(String date){
        if (date !=null) {
            // Same pattern and split as the modification date, written to the reception fields.
            SimpleDateFormat inputSDF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
            SimpleDateFormat outputDF = new SimpleDateFormat("dd/MM/yyyy");
            SimpleDateFormat outputTF = new SimpleDateFormat("HH:mm:ss");
            try {
                Date d = inputSDF.parse(date);
                this.receptionDate = outputDF.format(d);
                this.receptionTime = outputTF.format(d);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    private void parseExpirationDate(String date){
        if (date !=null) {
            // Only the date part is parsed; SimpleDateFormat stops at the end of the pattern, so
            // trailing text is ignored.
            SimpleDateFormat inputSDF = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat outputSDF = new SimpleDateFormat("dd/MM/yyyy");
            try {
                Date d = inputSDF.parse(date);
                this.expirationDate = outputSDF.format(d);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isMarked() {
        return marked;
    }

    public int getDatabaseId() {
        return databaseId;
    }

    public void setRead(boolean lu) {
        Log.d("NotifItem","setLu(" + this.serverIdText() + "," + this.getListIndex() + ")=" + Boolean.toString(lu));
        this.read = lu;
    }

    public void setDatabaseId(int databaseId) {
        this.databaseId = databaseId;
    }

    public void setModificationDateTime(String modificationDateTime) {
        this.modificationDateTime = modificationDateTime;
        this.parseModificationDate(modificationDateTime);
    }

    public void setReceptionDateTime(String receptionDateTime) {
        this.receptionDateTime = receptionDateTime;
        this.parseReceptionDate(receptionDateTime);
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public void setInformation(String txt) {
        this.information = txt;
    }

    public void setTitle(String subject) {
        this.title = subject;
    }

    public void setPermanent(boolean permanent) {
        this.permanent = permanent;
    }

    public void setServerId(int idServeur) {
        this.serverId = idServeur;
    }

    public String serverIdText() {
        return Integer.toString(this.serverId);
    }
    public String listIndexText() {
        return Integer.toString(this.listIndex);
    }

    public void setExpirationDateTime(String expirationDateTime) {
        this.expirationDateTime = expirationDateTime;
        this.parseExpirationDate(expirationDateTime);
    }

    public boolean isFavorite() {
        return favorite;
    }

    public int getListIndex() {
        return listIndex;
    }

    public int getServerId() {
        return serverId;
    }

    public boolean isRead() {
        // Every call is logged. NotificationRegistry reads the field directly and so logs nothing.
        Log.d("NotifItem","getLu(" + this.serverIdText() + "," + this.getListIndex() + ")=" + Boolean.toString(this.read));
        return read;
    }

    public String getInformation() {
        return information;
    }

    public String getTitle() {
        return title;
    }

    public boolean isPermanent() {
        return permanent;
    }

    public String getModificationDateTime() {
        return modificationDateTime;
    }

    public String getModificationDate() {
        return modificationDate;
    }

    public String getModificationTime() {
        return modificationTime;
    }

    public String getReceptionDateTime() {
        return receptionDateTime;
    }

    public String getReceptionDate() {
        return receptionDate;
    }

    public String getReceptionTime() {
        return receptionTime;
    }

    public String getExpirationDateTime() {
        return expirationDateTime;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    @Override
    public int compareTo(NotificationItem another) {
        try {
            // Both items must carry a modification date-time in the input pattern. A
            // ParseException ends in the final return of 0, which ranks them as equal.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
            Date date1 = formatter.parse(another.modificationDateTime);
            Date date2 = formatter.parse(this.modificationDateTime);
            String idList1 = another.listIndexText();
            String idList2 = this.listIndexText();
            String title1 = another.getTitle();
            String title2 = this.getTitle();
            // Returns -1 when the other item is newer, so the natural order is oldest first;
            // sorting with reverseOrder puts the newest first.
            if (date1.compareTo(date2) > 0) {
                Log.d("compareTo", "date1(" + idList1 + "-" + title1 + ")=" + date1 + ", date2(" + idList2 + "-" + title2 + ")=" + date2 + " =>return -1");
                return -1;
            } else if (date1.compareTo(date2) < 0) {
                Log.d("compareTo", "date1(" + idList1 + "-" + title1 + ")=" + date1 + ", date2(" + idList2 + "-" + title2 + ")=" + date2 + " =>return +1");
                return 1;
            } else if (date1.compareTo(date2) == 0) {
                Log.d("compareTo", "date1(" + idList1 + "-" + title1 + ")=" + date1 + ", date2(" + idList2 + "-" + title2 + ")=" + date2 + " =>return 0");
                return 0;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public String toString() {
        // String conversion gives just the title, which is null if none was set.
        return title;
    }

}
