package pro.pritevio.lairent.com.metronomoflamenco.firebase;

import java.util.List;

import pro.pritevio.lairent.com.metronomoflamenco.parse.ParseObject;

/**
 * Class containing methods to manage the "palo" class in the Parse SDK, this class list the procedure
 * to interact with the database.
 */

public class ParsePalo extends ParseObject {

    public void setPaloName(String paloName){
        if (paloName!=null) {
            put("paloName", paloName);
        }
    }
    public String getPaloName(){
        return getString("paloName");
    }

    public ParseClock getClock(){
        // The cast fails unless the object stored under "clockId" is a ParseClock.
        return (ParseClock)getParseObject("clockId");
    }
    public List<String> getAccents(){
        return getList("accents");
    }

}
