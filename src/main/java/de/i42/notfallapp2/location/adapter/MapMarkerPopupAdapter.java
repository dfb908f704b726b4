/*
 * Supplies the inner contents of Google Maps info windows from one popup view, inflated once and
 * reused for every marker. When a marker's tag is a Supplier, the supplier section is shown, and
 * each row is hidden when its text is blank or the literal "null". Those rows are the name, kind,
 * distance, address lines, website and phone. Any other marker shows the note section with its
 * title, snippet and a source row. Because the same view is reused, every call sets the visibility
 * of each row it uses, so nothing carries over from the previous marker.
 */
package de.i42.notfallapp2.location.adapter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.location.model.MarkerType;
import de.i42.notfallapp2.supplier.Supplier;

public class MapMarkerPopupAdapter  implements GoogleMap.InfoWindowAdapter {
    /**
     * Inflated on the first getInfoContents call and then kept for all later markers.
     */
    private View popup=null;
    private LayoutInflater inflater=null;

    public MapMarkerPopupAdapter(LayoutInflater inflater) {
        this.inflater=inflater;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null keeps the default window frame, so the map asks getInfoContents for the
        // inner view instead.
        return null;
    }

    /**
     * Reads the markerType member of a Gson tag and resolves it through MarkerType. A missing
     * member, which makes get return null, or any other failure gives null. Gson's toString keeps
     * the JSON quotes, so a string value note is passed as "note" with its quotes.
     */
    MarkerType getMarkerType(JsonObject tag){
        if(tag == null) return null;
        try{
            return MarkerType.getMarkerType(tag.get("markerType").toString());
        }
        catch(Exception ex){
        }
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {

        if (popup == null) {
            // Inflated without a parent because the map hosts the returned view itself.
            popup=inflater.inflate(R.layout.map_marker_popup, null);
        }

        if(marker.getTag() instanceof Supplier){

            Supplier s = ((Supplier) marker.getTag());

            ((ConstraintLayout)popup.findViewById(R.id.supplier_layout)).setVisibility(View.VISIBLE);
            ((ConstraintLayout)popup.findViewById(R.id.note_layout)).setVisibility(View.GONE);

            TextView tv=(TextView)popup.findViewById(R.id.title);
            // The name line shows name_1, followed by ", " and the trimmed name_2 when that is set
            // too, e.g. "Clinic" and " North" give "Clinic, North". All Supplier text fields are
            // trimmed directly, so they must be non-null.
            if(s.name_1.trim().length() != 0 && !s.name_1.trim().equalsIgnoreCase("null")){
                tv.setVisibility(View.VISIBLE);
                String text= s.name_1;
                if(s.name_2.trim().length() != 0 && !s.name_2.trim().equalsIgnoreCase("null")){
                    text=text+", "+s.name_2.trim();
                }
                tv.setText(text);
            }
            else{
                tv.setVisibility(View.GONE);
            }


            TextView tv2=(TextView)popup.findViewById(R.id.type_value);

            TextView tv2_1=(TextView)popup.findViewById(R.id.type_title);
            // The kind label and its value are hidden or shown together.
            if(s.kind.trim().length()==0 || s.kind.trim().equalsIgnoreCase("null")){
                tv2.setVisibility(View.GONE);
                tv2_1.setVisibility(View.GONE);
            }
            else{
                tv2.setText(s.kind);
                tv2.setVisibility(View.VISIBLE);
                tv2_1.setVisibility(View.VISIBLE);
            }

            TextView tvDistance=(TextView)popup.findViewById(R.id.distance_value);
            TextView tvDistanceTitle=(TextView)popup.findViewById(R.id.distance_title);

            // A null distance hides the value and its title together.
            if(s.distance == null){
                tvDistance.setVisibility(View.GONE);
                tvDistanceTitle.setVisibility(View.GONE);
            }
            else{
                tvDistance.setVisibility(View.VISIBLE);
                tvDistanceTitle.setVisibility(View.VISIBLE);

                String s2 ="";
                try{
                    // %.3g keeps three significant digits and %n adds a line separator, e.g.
                    // 12.3456 gives "12.3" and 0.012345 gives "0.0123". The default locale is
                    // used, so the decimal separator may be a comma. If formatting throws, the row
                    // shows empty text.
                    s2 = String.format("%.3g%n", s.distance);
                }
                catch (Exception e) {}
                tvDistance.setText(s2);
            }

            TextView tv3=(TextView)popup.findViewById(R.id.address_value_1);
            tv3.setText(s.address_1);
            // The single address title follows the first address line only.
            if(s.address_1.trim().length() == 0 || s.address_1.trim().equalsIgnoreCase("null")) {
                tv3.setVisibility(View.GONE);
                ((TextView)popup.findViewById(R.id.address_title)).setVisibility(View.GONE);
            }
            else{
                tv3.setVisibility(View.VISIBLE);
                ((TextView)popup.findViewById(R.id.address_title)).setVisibility(View.VISIBLE);
            }

            TextView tv4=(TextView)popup.findViewById(R.id.address_value_2);
            // The second line joins address_2, address_3 and address_4: ", " follows address_2
            // when either later part is set, and address_4 gets a leading space. E.g. "Road 1",
            // "12345", "Town" give "Road 1, 12345 Town". With only address_4 set, the text starts
            // with a space.
            if(!(s.address_2.trim().length() == 0 || s.address_2.trim().equalsIgnoreCase("null"))
                    || !(s.address_3.trim().length() == 0 || s.address_3.trim().equalsIgnoreCase("null"))
                    || !(s.address_4.trim().length() == 0 || s.address_4.trim().equalsIgnoreCase("null"))) {
                tv4.setVisibility(View.VISIBLE);
                String text = "";
                if (!(s.address_2.trim().length() == 0 || s.address_2.trim().equalsIgnoreCase("null"))) {
                    text = text + s.address_2;
                    if(!(s.address_3.trim().length() == 0 || s.address_3.trim().equalsIgnoreCase("null")) || !(s.address_4.trim().length() == 0 || s.address_4.trim().equalsIgnoreCase("null"))){
                        text = text + ", ";
                    }
                }
                if (!(s.address_3.trim().length() == 0 || s.address_3.trim().equalsIgnoreCase("null"))) {
                    text = text + s.address_3;
                }
                if (!(s.address_4.trim().length() == 0 || s.address_4.trim().equalsIgnoreCase("null"))) {
                    text = text + " " + s.address_4;
                }

                tv4.setText(text);

            }
            else{
                tv4.setVisibility(View.GONE);
            }

            TextView tvWebsite=(TextView)popup.findViewById(R.id.website_value);
            TextView tvWebsiteTitle=(TextView)popup.findViewById(R.id.website_title);
            // Only the visibility of the website row is set here; no text is written into
            // tvWebsite in this method.
            if(s.website.trim().length() == 0 || s.website.trim().equalsIgnoreCase("null")) {
                tvWebsite.setVisibility(View.GONE);
                tvWebsiteTitle.setVisibility(View.GONE);
            }
            else{
                tvWebsite.setVisibility(View.VISIBLE);
                tvWebsiteTitle.setVisibility(View.VISIBLE);
            }

            TextView tvPhone=(TextView)popup.findViewById(R.id.phone_value);
            TextView tvPhoneTitle=(TextView)popup.findViewById(R.id.phone_title);
            // The number is wrapped in <u> and parsed as HTML so it shows underlined.
            tvPhone.setText(Html.fromHtml("<u>"+s.phone+"</u>"));

            if(s.phone.trim().length() == 0 || s.phone.trim().equalsIgnoreCase("null")) {
                tvPhone.setVisibility(View.GONE);
                tvPhoneTitle.setVisibility(View.GONE);
            }
            else{
                tvPhone.setVisibility(View.VISIBLE);
                tvPhoneTitle.setVisibility(View.VISIBLE);
            }

        }
        else{

            ((ConstraintLayout)popup.findViewById(R.id.supplier_layout)).setVisibility(View.GONE);
            ((ConstraintLayout)popup.findViewById(R.id.note_layout)).setVisibility(View.VISIBLE);

            // For a note marker, the title and snippet are trimmed, so the marker needs a non-null
            // title and snippet.
            TextView tv=(TextView)popup.findViewById(R.id.title);
            tv.setText(marker.getTitle());

            TextView tv2=(TextView)popup.findViewById(R.id.snippet);
            tv2.setText(marker.getSnippet());

            // The source view gets no text here; only its visibility follows the tag.
            TextView tv3=(TextView)popup.findViewById(R.id.source);


            if(marker.getSnippet().trim().length() == 0 || marker.getSnippet().trim().equalsIgnoreCase("null")) {
                tv2.setVisibility(View.GONE);
            }
            else{
                tv2.setVisibility(View.VISIBLE);
            }

            if(marker.getTitle().trim().length() == 0 || marker.getTitle().trim().equalsIgnoreCase("null")) {
                tv.setVisibility(View.GONE);
            }
            else{
                tv.setVisibility(View.VISIBLE);
            }

            // String.valueOf turns a null tag into "null", so a missing tag and a tag whose
            // toString is blank or "null" both hide the source row.
            String sourceTag = String.valueOf(marker.getTag());
            if(sourceTag.trim().equals("null") || sourceTag.trim().isEmpty()){
                tv3.setVisibility(View.GONE);
            }
            else{
                tv3.setVisibility(View.VISIBLE);
            }


        }

        // Returns the same shared view on every call.
        return(popup);
    }
}
