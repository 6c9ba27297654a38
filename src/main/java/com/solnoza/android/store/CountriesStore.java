/*
 * Keeps CountryCode objects in an object store keyed by country name, through one shared instance.
 * persistCountry builds a one-entry key map from the country's name, getCountry looks a country up
 * by that same key, and loadCountries returns every stored country ordered by it. The database
 * name and version 3 are supplied to the base store through the two overrides.
 */
package com.solnoza.android.store;

import android.content.Context;

import com.solnoza.android.model.CountryCode;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.obtebex.android.persistence.AbstractObjectStore;
import org.obtebex.android.persistence.ColumnDefintion;
import org.obtebex.android.persistence.ColumnType;

public class CountriesStore extends AbstractObjectStore<CountryCode> {

	private static final String COUNTRY_KEY = "coutryName";
	
	private static CountriesStore myself; 

	private CountriesStore( Set<ColumnDefintion> keyNames ) {
		super( keyNames );
	}
	
	public static CountriesStore instance() {
		
		// This check is not synchronized, unlike the other stores' instance methods.
		if ( myself == null ) {
			Set<ColumnDefintion> keyNames = new HashSet<ColumnDefintion>();
			// The only key column is COUNTRY_KEY, spelled as it stands, and typed BLOB.
			keyNames.add(new ColumnDefintion(COUNTRY_KEY, ColumnType.BLOB));
			myself = new CountriesStore( keyNames );
		}
		
		return myself;
	}
	
	@Override
	protected String getDatabaseName() {
		// This resolves to "CountriesStore", so renaming the class would switch to a different
		// database.
		return CountriesStore.class.getSimpleName();
	}
	
	@Override
	protected int getDatabaseVersion() {
		return 3;
	}

	public void persistCountry(final CountryCode country,final Context context) {
		super.persist( getKeyMap(country), country,context );
	}

	public Vector<CountryCode> loadCountries(Context context) {
		return super.loadAllAndOrderBy( COUNTRY_KEY,context );
	}
	
	private static Map<String, Object> getKeyMap(CountryCode country) {
		Map<String, Object> keyMap = new HashMap<String, Object>();
		// The key holds the name alone, so two countries with the same name share one key.
		keyMap.put( COUNTRY_KEY, country.getName() );
		return keyMap;
	}

	public CountryCode getCountry(String countryName,Context context) {
		return super.get(COUNTRY_KEY, countryName,context);
	}
}
