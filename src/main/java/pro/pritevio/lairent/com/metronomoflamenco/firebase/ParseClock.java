/*
 * Stores one clock's drawing settings on a ParseObject under string keys: colors, number labels,
 * image id and URL, hand and number angles, and accent positions. Each setter writes one key, and
 * the matching getter reads it back. The two array fields are turned into a JSONArray through
 * ParseHelper on the way in, and back into Java arrays from the stored list on the way out. The
 * keys use the same names as the fields of JSONClasses.ClockFace.
 */
package pro.pritevio.lairent.com.metronomoflamenco.firebase;

import java.util.List;

import pro.pritevio.lairent.com.metronomoflamenco.parse.ParseObject;

/**
 * Class containing methods to manage the "clock" class in the Parse SDK, this class contains all
 * the information regarding in screen decoration for a clock.
 */

public class ParseClock extends ParseObject {
    public void setClockHandColor(String col) {
        put("clockHandColor", col);
    }
    public void setBackGroundColor(String col) {
        put("backGroundColor", col);
    }
    public void setCenterCircleColor(String col) {
        put("centerCircleColor", col);
    }
    public void setNumbersColor(String col) {
        put("numbersColor", col);
    }
    public void setHightLightedNumberColor(String col) {
        put("hightLightedNumberColor", col);
    }
    public void setClockNumbers(String [] array){
        // Unlike setClockAccents, this setter has no null check and hands the array straight to
        // ParseHelper.stringArray2JSONArray.
        put("clockNumbers", ParseHelper.stringArray2JSONArray(array));
    }
    public void setClockImageURL(String clockImageURL){put("clockImageURL", clockImageURL);}
    public void setClockName(String name){put("name",name);}
    public void setInitialClockHandAngle(double angle){put("initialClockHandAngle",angle);}
    public void setInitialNumbersAngle(double angle){put("initialNumbersAngle",angle);}
    public void setNumbersDeltaAngle(double angle){put("numbersDeltaAngle",angle);}
    public void setNumbersRadioFactor(double factor){put("numbersRadioFactor",factor);}
    public void setClockImageId(int id){put("clockImageId", id);}
    public void setInitialClockHandPos(int pos){put("initialClockHandPos", pos);}
    /**
     * A null array is skipped, so any accents already stored remain.
     */
    public void setClockAccents(Integer [] array){
        if (array!=null) {
            put("clockAccents", ParseHelper.convertIntegerArray2JSONArray(array));
        }
    }


    public String getClockHandColor(){
        return getString("clockHandColor");
    }
    public String getBackGroundColor(){
        return getString("backGroundColor");
    }
    public String getCenterCircleColor(){
        return getString("centerCircleColor");
    }
    public String getNumbersColor(){
        return getString("numbersColor");
    }
    public String getHightLightedNumberColor(){
        return getString("hightLightedNumberColor");
    }
    /**
     * toArray fills the presized array and returns it, keeping the stored order.
     */
    public String[] getClockNumbers(){
        List<String> list=getList("clockNumbers");
        String[] strings= new String[list.size()];
        strings=list.toArray(strings);
        return strings;
    }
    /**
     * Same conversion as getClockNumbers; the elements stay boxed, matching the Integer[] the
     * setter accepts.
     */
    public Integer[] getClockAccents(){
        List<Integer> list=getList("clockAccents");
        Integer[] array= new Integer[list.size()];
        array =  list.toArray(array);
        return array;
    }
    public String getClockImageURL(){return getString("clockImageURL");}
    public String getClockName(){return getString("name");}
    public double getInitialClockHandAngle(){return getDouble("initialClockHandAngle");}
    public double getInitialNumbersAngle(){return  getDouble("initialNumbersAngle");}
    public double getNumbersDeltaAngle(){return  getDouble("numbersDeltaAngle");}
    public double getNumbersRadioFactor(){return  getDouble("numbersRadioFactor");}
    public int getClockImageId(){return getInt("clockImageId");}
    public int getInitialClockHandPos(){return getInt("initialClockHandPos");}

}
