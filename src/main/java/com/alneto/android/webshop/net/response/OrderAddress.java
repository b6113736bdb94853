/*
 * Reads a postal address from a JSON array of seven positional values, trimming each one, and
 * offers two display strings built from the parts. Every part starts as an empty string, so before
 * any array is read the getters return empty strings.
 */
package com.alneto.android.webshop.net.response;

import android.util.JsonReader;

import java.io.IOException;

public class OrderAddress extends ResponseBase {

    private String firstname = "", middlename = "", lastname = "", street = "";
    private String city = "", postcode = "", countryId = "";

    private String fullName, cityAndPostcode;

    @Override
    protected boolean handleJsonArray(JsonReader reader, String elementName) throws JsonParseException, IOException {

        // Every array field is read this way, whatever its name. Fewer entries, or an entry that
        // is neither a string nor a number, make the reader throw. More than seven make endArray throw.
        reader.beginArray();

        firstname = reader.nextString().trim();
        middlename = reader.nextString().trim();
        lastname = reader.nextString().trim();
        street = reader.nextString().trim();
        city = reader.nextString().trim();
        postcode = reader.nextString().trim();
        countryId = reader.nextString().trim();

        reader.endArray();

        // Set only after the whole array has been read and closed.
        ok = true;

        return true;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getMiddlename() {
        return middlename;
    }

    public String getLastname() {
        return lastname;
    }

    public String getStreet() {
        return street;
    }

    public String getCity() {
        return city;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getCountryId() {
        return countryId;
    }

    public String getFullName() {
        // Built once: non-empty parts are joined by single spaces, so first A, an empty middle and
        // last C give A C. Calling it before parsing caches an empty string.
        if (fullName == null) {
            fullName = "";
            if (firstname.length() > 0) {
                fullName += firstname;
            }
            if (middlename.length() > 0) {
                if (fullName.length() > 0) {
                    fullName += " ";
                }
                fullName += middlename;
            }
            if (lastname.length() > 0) {
                if (fullName.length() > 0) {
                    fullName += " ";
                }
                fullName += lastname;
            }
        }

        return (fullName);
    }

    public String getCityAndPostcode() {
        // Also cached on first call. Postcode comes first: 1234 and Town give 1234 Town, a
        // postcode alone gives 1234 with a trailing space, and a city alone gives just the city.
        if (cityAndPostcode == null) {
            cityAndPostcode = "";

            if (postcode.length() > 0) {
                cityAndPostcode += postcode;
                cityAndPostcode += " ";
            }
            if (city != null && city.length() > 0) {
                cityAndPostcode += city;
            }
        }

        return (cityAndPostcode);
    }
}
