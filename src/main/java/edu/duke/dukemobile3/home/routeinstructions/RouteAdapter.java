/*
 * Turns a list of route steps into RecyclerView rows of two kinds. A step whose street name is
 * "BUS" gets a bus row with agency, route and the stops to board and leave at. Any other step gets
 * a walking row with instruction text, a distance in miles or feet and a direction icon. setData
 * supplies both the list and the LayoutInflater, so it must run before the RecyclerView asks for
 * counts or rows; getItemViewType then picks the kind per position, onCreateViewHolder inflates
 * the matching layout and onBindViewHolder fills it from the same step.
 */
package edu.duke.dukemobile3.home.routeinstructions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import edu.duke.dukemobile3.R;
import edu.duke.dukemobile3.data.Step;

import java.util.List;

public class RouteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Held by reference as passed to setData, not copied, and setData itself sends no change
     * notification to the RecyclerView.
     */
    private List<Step> mInstructions;
    private LayoutInflater inflater;
    private Context context;
    /**
     * View-type codes: getItemViewType returns one of these and onCreateViewHolder branches on it.
     */
    private final int WALK_MODE=0;
    private final int BUS_MODE=1;

    public RouteAdapter(Context context) {
        this.context = context;

    }
    public void setData(List<Step> data) {
        this.mInstructions = data;
        // The inflater is built here rather than in the constructor, so onCreateViewHolder depends
        // on setData having run first.
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;

        // Any code other than WALK_MODE, not just BUS_MODE, gets the bus layout.
        if(viewType==WALK_MODE){
            View view = inflater.inflate(R.layout.route_instruction,parent,false);
            holder=new RouteInstructionViewHolder(view);

        }
        else{
            View view = inflater.inflate(R.layout.bus_instruction,parent,false);
            holder=new BusRouteInstructionViewHolder(view);
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {

        // The street name doubles as the mode marker; it must be non-null since equals is called
        // on it, and the match is exact and case-sensitive, so "bus" gives a walking row.
        String streetName = mInstructions.get(position).getStreetName();

        //if bus mode
        if(streetName.equals("BUS")){
            return BUS_MODE;
        }
        else{
            return WALK_MODE;
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        String relDirection = mInstructions.get(position).getRelativeDirection();
        // The placeholder only survives when the step's direction is "Your Location": at position
        // 0 that row reads "Your Location", while the same direction at any later position leaves
        // the text empty; every other direction overwrites it below.
        String instructionText = "";

        if(holder instanceof RouteInstructionViewHolder) {

            //Add placeholder for first step
            if(position==0)instructionText=relDirection;

            //Add logic for turn-by-turn
            if(relDirection.equals("DEPART")){
                // Built from the step's street and absolute direction as returned, e.g. street X
                // gives "Start on X heading " followed by that direction string.
                instructionText = "Start on " + mInstructions.get(position).getStreetName() + " heading " + mInstructions.get(position).getAbsoluteDirection();
            }else if(relDirection.equals("Your Location")){
                //Do nothing
            }else{
                // Underscores become spaces, so SLIGHTLY_LEFT onto street X reads "SLIGHTLY LEFT
                // on to X", keeping the capitals.
                instructionText = mInstructions.get(position).getRelativeDirection().replace("_", " ") + " on to " + mInstructions.get(position).getStreetName();
            }

            //Set text for instruction
            ((RouteInstructionViewHolder) holder).instruction.setText(instructionText);

            String distClean = "";
            // The distance string is parsed as meters and scaled by 0.000621 to miles; a
            // non-numeric string throws NumberFormatException and aborts the bind.
            double dist = (Double.parseDouble(mInstructions.get(position).getDistance()) * 0.000621);
            // Above 0.095 mi the row shows one decimal in miles. Up to it, whole feet, so 100
            // m gives 0.0621 mi, which shows as 328 ft.
            if (dist > 0.095) {
                // Example: 500 m gives 0.3105 mi, shown as "0.3 mi"; String.format uses the
                // default locale, so the decimal separator may be a comma.
                distClean = String.format("%.1f", dist);
                ((RouteInstructionViewHolder) holder).distance.setText(distClean + " mi");
            } else if (dist > 0) {
                // Example: 50 m gives 0.03105 mi, times 5280 is 163.9, shown as "164 ft"; negative
                // distances fall through to the empty branch like zero.
                distClean = String.format("%.0f", dist * 5280);
                ((RouteInstructionViewHolder) holder).distance.setText(distClean + " ft");
            } else {
                // A distance of zero shows no text, also on a recycled row.
                ((RouteInstructionViewHolder) holder).distance.setText("");
            }


            String direction = mInstructions.get(position).getRelativeDirection();
            int value = -1;

            //set icon
            switch (direction) {
                case "HARD_LEFT":
                    value = 3;
                    break;
                case "DEPART":
                    value = 0;
                    break;
                case "UTURN_LEFT":
                    value = 10;
                    break;
                case "SLIGHTLY_RIGHT":
                    value = 6;
                    break;
                case "UTURN_RIGHT":
                    value = 11;
                    break;
                case "SLIGHTLY_LEFT":
                    value = 5;
                    break;
                case "CIRCLE_CLOCKWISE":
                    value = 9;
                    break;
                case "10":
                    value = 12;
                    break; //place
                case "11":
                    value = 13;
                    break; //current location
                case "LEFT":
                    value = 1;
                    break;
                case "CONTINUE":
                    value = 7;
                    break;
                case "RIGHT":
                    value = 2;
                    break;
                case "CIRCLE_COUNTERCLOCKWISE":
                    value = 8;
                    break;
                case "HARD_RIGHT":
                    value = 4;
                    break;
                case "Your Location":
                    value = 14; // starting location marker
                    break;
                default:
                    value = -1;
                    break;
            }

            // This starting value is always replaced, since the second switch has a case for every
            // code the first can produce (-1 and 0 to 14).
            int id = R.drawable.direction_uturn;

            switch (value) {
                // Several codes share a drawable: 0 and 7 the straight arrow, 8 and 9 the
                // roundabout, 10 and 11 the U-turn.
                case 0:
                    id = R.drawable.direction_turn_straight;
                    break;
                case 1:
                    id = R.drawable.direction_turn_left;
                    break;
                case 2:
                    id = R.drawable.direction_turn_right;
                    break;
                case 3:
                    id = R.drawable.direction_turn_sharp_left;
                    break;
                case 4:
                    id = R.drawable.direction_turn_sharp_right;
                    break;
                case 5:
                    id = R.drawable.direction_turn_slight_left;
                    break;
                case 6:
                    id = R.drawable.direction_turn_slight_right;
                    break;
                case 7:
                    id = R.drawable.direction_turn_straight;
                    break;
                case 8:
                    id = R.drawable.direction_roundabout;
                    break;
                case 9:
                    id = R.drawable.direction_roundabout;
                    break;
                case 10:
                    id = R.drawable.direction_uturn;
                    break;
                case 11:
                    id = R.drawable.direction_uturn;
                    break;
                case 12:
                    id = R.drawable.direction_flag;
                    break;
                case 13:
                    id = R.drawable.ic_my_location_black_24dp;
                    break;
                case 14:
                    id = R.drawable.location_floating;
                    break;
                case -1:
                    id = R.drawable.unknown;
                    break;
            }


            ((RouteInstructionViewHolder) holder).navIcon.setImageResource(id);
        }

        else if(holder instanceof BusRouteInstructionViewHolder){

            // Example: agency A and route 5 give "A,  (5) ", with two spaces after the comma and a
            // trailing space; getFrom and getTo must both return non-null places for the board and
            // arrive lines below.
            String summary = "";
            summary+=mInstructions.get(position).getBusAgencyName();
            summary+= ",  ("+mInstructions.get(position).getBusRoute()+") ";

            ((BusRouteInstructionViewHolder) holder).instructionSummary.setText(summary);
            ((BusRouteInstructionViewHolder) holder).origin.setText(" Board at "+mInstructions.get(position).getFrom().getName());
            ((BusRouteInstructionViewHolder) holder).destination.setText(" Arrive at "+mInstructions.get(position).getTo().getName());
        }


    }

    @Override
    public int getItemCount() {
        // Throws NullPointerException if setData has not run, since mInstructions starts null.
        return mInstructions.size();
    }

    /**
     * Looks up the three walking-row views once per inflated row so later binds reuse them; an id
     * missing from route_instruction leaves its field null.
     */
    public class RouteInstructionViewHolder extends RecyclerView.ViewHolder {
        ImageView navIcon;
        TextView instruction;
        TextView distance;

        public RouteInstructionViewHolder(View v) {
            super(v);
            navIcon = v.findViewById(R.id.nav_icon);
            instruction = v.findViewById(R.id.instruction);
            distance = v.findViewById(R.id.distance);
        }

    }

    /**
     * Caches the bus-row views once per inflated bus_instruction row for reuse across binds.
     */
    public class BusRouteInstructionViewHolder extends RecyclerView.ViewHolder{

        TextView instructionSummary;
        TextView origin; //Bus departure location
        TextView destination; //Bus arrival location
        TextView departTime;
        TextView arriveTime;

        public BusRouteInstructionViewHolder(View v){
            super(v);
            instructionSummary = v.findViewById(R.id.instruction_summary);
            origin = v.findViewById(R.id.board_instruction);
            destination= v.findViewById(R.id.arrive_instruction);
            departTime = v.findViewById(R.id.depart_time_txt);
            arriveTime = v.findViewById(R.id.arrive_time_txt);
        }
    }


}
