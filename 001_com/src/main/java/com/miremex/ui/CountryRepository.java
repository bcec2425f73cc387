package com.miremex.ui;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The CountryRepository contains country names list and their country codes
 */
public final class CountryRepository implements BundleLineReader {
	
    public static final String DEFAULT_COUNTRY = "US";
    public static final String COUNTRIES_PATH = "resources/countries.txt";
    public static final String COUNTRY_CODES_PATH = "resources/countryCodes.txt";

    private final String countriesPath;
    private final String codesPath;
    private List<String> countries = null;
    private List<String> countryCodes = null;

    public CountryRepository(){
        this(COUNTRIES_PATH,COUNTRY_CODES_PATH);
    }
    
    public CountryRepository(String countriesPath, String codesPath){
        this.countriesPath = countriesPath;
        this.codesPath = codesPath;
    }

    /**
     * Reads the list of countries and country codes from resources
     */
    @Override
    public void load() {
        // Both files are read together the first time either list is missing. Codes are
        // upper-cased so that lookups ignore case.
        if (countries == null || countryCodes == null)
        {
            countries = readBundleLines(countriesPath);
            countryCodes = readBundleLines(codesPath).stream().map(String::toUpperCase).collect(Collectors.toList());
        }
        // The two lists are parallel by index, so the size check runs on every call and throws
        // when the line counts differ.
        if(countries.size() != countryCodes.size())
            throw new RuntimeException("Number of contries and codes must be equal");
    }

    /**
     * @return unmodifiable list of countries
     */
    public List<String> getCountries() {
        load();
        return Collections.unmodifiableList(countries);
    }

    /**
     * @return List of country codes
     */
    public List<String> getCountryCodes() {
        load();
        return Collections.unmodifiableList(countryCodes);
    }

    /**
     * @param code of the country in the list of country codes
     * @return index of country in the country list
     */
    public int indexOfCountryCode(String code) {
        // Returns -1 for an unknown code. This method does not load by itself, so load or a getter
        // must have run first.
        return countryCodes.indexOf(code.toUpperCase());
    }
    
    /**
     * @return the country of the system user, or the default country if it is empty.
     */
    public String getSystemCountry() {
    	String systemCountry = System.getProperty("user.country");
    	
    	// An empty property falls back to DEFAULT_COUNTRY.
    	return systemCountry == null || systemCountry.isEmpty() ? DEFAULT_COUNTRY : systemCountry;
    }
}
