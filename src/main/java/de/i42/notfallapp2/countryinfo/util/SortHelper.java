/*
 * Sorts a country list in place by name with a German-aware collator and returns that same list.
 */
package de.i42.notfallapp2.countryinfo.util;

import de.i42.notfallapp2.countryinfo.model.Country;

import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class SortHelper {
    public static List<Country> sortByGermanAlphabets(List<Country> countryList){
        Collections.sort(countryList, new CountryComparator());

        return countryList;
    }

    private static class CountryComparator implements Comparator<Country>{

        /**
         * Built once per comparator, so each call to sortByGermanAlphabets builds one collator.
         */
        RuleBasedCollator germanCollator = getGermanCollator();

        RuleBasedCollator getGermanCollator() {
            // In the rule string, "<" starts the next letter and "," marks only a case or accent
            // difference. So A, Ä, a and ä share one letter slot before B, and "Österreich" sorts
            // among the O names before "Polen". The trailing rule makes ß compare like ss.
            String ORDER = "&A,Ä,a,ä< B,b< C,c< D,d< E,e< F,f< G,g< H,h< I,i< J,j< K,k< L,l< M,m< N,n< O,Ö,o,ö< P,p< Q,q< R,r< S,s< T,t< U,u,Ü,ü< V,v< W,w< X,x< Y,y< Z,z& ss=ß";
            // If the rules cannot be parsed, the platform's collator for Germany is used instead.
            try {
                return new RuleBasedCollator(ORDER);
            } catch (Exception e) {
                // In case of failure to create a new RuleBasedCollator
                // use an instance of the built-in German Collator

                Collator defaultCollator = Collator.getInstance(Locale.GERMANY);
                return (RuleBasedCollator) defaultCollator;
            }
        }


        @Override
        public int compare(Country firstCountry, Country secondCountry) {
            // Compares by name only; two countries with identical names compare as equal.
            return germanCollator.compare(firstCountry.name, secondCountry.name);
        }
    }
}
