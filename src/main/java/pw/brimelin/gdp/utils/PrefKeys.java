/*
 * Lists the preferences file name and the keys stored in it; each constant returns its key string
 * through toString.
 */
package pw.brimelin.gdp.utils;

public enum PrefKeys
{
    NAME("MisPreferencias"),
    ID("id"), IDEMPRESA("idEmpresa"), NOMBREEMPRESA("nombreEmpresa"),
    TELEFONO("telefono"), LOGUEADO("logueado"), NOMBRE("nombre"),
    PERFIL("perfil"), DESCRIPCIONCONTRATA("descripcionContrata"),
    IDCONTRATA("idContrata");

    private String value;

    PrefKeys(String value)
    {
        this.value = value;
    }

    @Override
    public String toString()
    {
        return value;
    }
}
