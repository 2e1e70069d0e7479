/*
 * Holds an IMEI string and a name, both set in the constructor and read through getters.
 */
package pw.brimelin.gdp.model;

public class Operario
{
    private String imei, nombre;

    public Operario(String imei, String nombre)
    {
        this.imei = imei;
        this.nombre = nombre;
    }

    public String getImei()
    {
        return imei;
    }

    public String getNombre()
    {
        return nombre;
    }
}
