/*
 * Holds an account response as plain public fields: a success flag and a Body whose AccountData
 * carries profile, contact, time zone, operator and credential values as strings plus an active
 * flag.
 */
package com.priberio.callisto.Controller.Models;

public class Account {

    public Body body;
    public boolean success;

    public static class Body {
        public AccountData account;

        public static class AccountData {
            public String name;
            public String surname;
            public String email;
            public boolean active;
            public String dob;
            public String timeZone;
            public String operatorCode;
            public String password;
            public String accountPIN;
        }
    }
}
