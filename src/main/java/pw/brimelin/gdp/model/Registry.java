/*
 * Holds one record (id, worker, location, date, operation, coordinates and verification code) as
 * eight strings and converts it between a server JSON object, a database cursor row, ContentValues
 * for writing back, and an Android Parcel. The JSON constructor rewrites the date from "yyyy-MM-dd
 * HH:mm:ss" to "dd/MM/yyyy HH:mm", and getDateTime parses that second form back so that compareTo
 * can order records by time. The column order in the cursor constructor and the field order shared
 * by writeToParcel and readFromParcel must stay in step.
 */
package pw.brimelin.gdp.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import pw.brimelin.gdp.utils.Functions;

public class Registry implements Parcelable, Comparable<Registry>
{
    /**
     * All fields are plain strings, and any key missing from the JSON leaves its field null.
     */
    public String id, ubicacion, fecha, operacion, operario, lat, lon, geocode;

    /**
     * Android uses this static creator to unmarshal the type; each instance is rebuilt through the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<Registry> CREATOR = new Parcelable.Creator<Registry>()
    {

        public Registry createFromParcel(Parcel in)
        {
            return new Registry(in);
        }

        public Registry[] newArray(int size)
        {
            return new Registry[size];
        }
    };

    public static final String TAG = "Registry";
    /**
     * Each known key is copied only if present, so absent keys stay null; a JSONException is
     * logged and stops the remaining keys from being read, leaving a partly filled object.
     */
    public Registry(JSONObject objecto)
    {
        try
        {
            if(objecto.has("Id"))
                id = objecto.getString("Id");
            if(objecto.has("Operario"))
                operario = objecto.getString("Operario");
            if(objecto.has("Ubicacion"))
            {
                // A location starting with "E:" is stored in the form Functions.getQRShowFormat
                // returns; any other value is stored as given.
                if (objecto.getString("Ubicacion").startsWith("E:"))
                    ubicacion = Functions.getQRShowFormat(objecto.getString("Ubicacion"));
                else
                    ubicacion = objecto.getString("Ubicacion");
            }
            if(objecto.has("Fecha"))
            {
                Date date = null;
                try
                {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    date = format.parse(objecto.getString("Fecha"));
                } catch (ParseException e)
                {
                    e.printStackTrace();
                }
                // Converts to the day-first form "dd/MM/yyyy HH:mm" that getDateTime expects,
                // dropping the seconds; both formatters use the default locale.
                fecha = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(date);
            }
            if(objecto.has("Operacion"))
                operacion = objecto.getString("Operacion");
            if(objecto.has("lat"))
                lat = objecto.getString("lat");
            if(objecto.has("lon"))
                lon = objecto.getString("lon");
            if(objecto.has("Verificacion"))
                geocode = objecto.getString("Verificacion");
        } catch (JSONException e)
        {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Columns are read by position, 0 to 7, in the order id, worker, location, date, operation,
     * lat, lon, verification, so the query must select them in that order; the date is kept as
     * stored and must already be in the dd/MM/yyyy HH:mm form for getDateTime.
     */
    public Registry(Cursor c)
    {
        id = c.getString(0);
        operario = c.getString(1);
        ubicacion = c.getString(2);
        fecha = c.getString(3);
        operacion = c.getString(4);
        lat = c.getString(5);
        lon = c.getString(6);
        geocode = c.getString(7);
    }

    /**
     * Keys match the names the JSON constructor reads; passing true leaves the Id column out of
     * the values.
     */
    public ContentValues toContentProvider(boolean withoutId)
    {
        ContentValues cv = new ContentValues();

        if(!withoutId)
            cv.put("Id", id);

        cv.put("Operario", operario);
        cv.put("Ubicacion", ubicacion);
        cv.put("Fecha", fecha);
        cv.put("Operacion", operacion);
        cv.put("lat", lat);
        cv.put("lon", lon);
        cv.put("Verificacion", geocode);

        return cv;
    }

    public Registry(Parcel in)
    {
        readFromParcel(in);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Writes the eight strings in a fixed order that readFromParcel reads back; reordering either
     * side silently swaps fields.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        parcel.writeString(id);
        parcel.writeString(operario);
        parcel.writeString(ubicacion);
        parcel.writeString(fecha);
        parcel.writeString(operacion);
        parcel.writeString(lat);
        parcel.writeString(lon);
        parcel.writeString(geocode);
    }

    private void readFromParcel(Parcel parcel)
    {
        id = parcel.readString();
        operario = parcel.readString();
        ubicacion = parcel.readString();
        fecha = parcel.readString();
        operacion = parcel.readString();
        lat = parcel.readString();
        lon = parcel.readString();
        geocode = parcel.readString();
    }

    /**
     * Two records are equal when they share the same class and the same id, whatever their other
     * fields hold.
     */
    @Override
    public boolean equals(Object obj)
    {
        return getClass() == obj.getClass() && id.equals(((Registry) obj).id);
    }

    /**
     * Parses fecha as "dd/MM/yyyy HH:mm"; on a ParseException the stack trace is printed and null
     * is returned.
     */
    public Date getDateTime()
    {
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ENGLISH);
        Date date = null;
        try
        {
            date = formatter.parse(fecha);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Orders by parsed time, so sorting a list of records puts the earliest first.
     */
    @Override
    public int compareTo(Registry registry)
    {
        Date date = getDateTime();
        Date dateO = registry.getDateTime();
        return date.compareTo(dateO);
    }

}
