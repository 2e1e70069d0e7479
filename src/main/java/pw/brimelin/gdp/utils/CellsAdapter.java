/*
 * Feeds a RecyclerView with one row per record in the given list, inflating layout cell_consult
 * for each row. Each row shows the location and date text, shows either the enter or the exit icon
 * according to the operation, and picks a verification icon from the geocode value. The adapter
 * reads the caller's list directly, so changes to it appear after the usual notify calls.
 */
package pw.brimelin.gdp.utils;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import pw.brimelin.gdp.R;
import pw.brimelin.gdp.model.Registry;

public class CellsAdapter extends RecyclerView.Adapter<CellsAdapter.MyViewHolder>
{
    /**
     * The list passed in by the constructor is used as is, and both getItemCount and
     * onBindViewHolder read it directly.
     */
    private List<Registry> attendanceList;

    /**
     * Looks up the row's views once, so later binding does no findViewById calls.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        TextView txLocation, txEnter;
        ImageView imEnter, imExit, geoIM;

        public MyViewHolder(View view)
        {
            super(view);
            txLocation = view.findViewById(R.id.txLocation);
            txEnter = view.findViewById(R.id.txEnter);
            imEnter = view.findViewById(R.id.imEnter);
            imExit = view.findViewById(R.id.imExit);
            geoIM = view.findViewById(R.id.geoIM);
        }
    }

    public CellsAdapter(List<Registry> attendanceList) {
        this.attendanceList = attendanceList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_consult, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position)
    {
        Registry registry = attendanceList.get(position);
        holder.txLocation.setText(registry.ubicacion);
        holder.txEnter.setText(registry.fecha);
        // Only the exact string "SALIDA" shows the exit icon; any other value shows the enter
        // icon. Both visibilities are set on every bind because recycled rows keep their last
        // state.
        if(registry.operacion.equals("SALIDA"))
        {
            holder.imEnter.setVisibility(View.INVISIBLE);
            holder.imExit.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.imEnter.setVisibility(View.VISIBLE);
            holder.imExit.setVisibility(View.INVISIBLE);
        }
        // String.valueOf turns a null geocode into "null", which falls to the default case and
        // clears the image with resource 0 instead of throwing.
        switch (String.valueOf(registry.geocode))
        {
            case "0": holder.geoIM.setImageResource(R.drawable.geo0); break;
            case "1": holder.geoIM.setImageResource(R.drawable.geo1); break;
            case "2": holder.geoIM.setImageResource(R.drawable.geo2); break;
            default:  holder.geoIM.setImageResource(0); break;
        }
    }

    @Override
    public int getItemCount() {
        return attendanceList.size();
    }
}
