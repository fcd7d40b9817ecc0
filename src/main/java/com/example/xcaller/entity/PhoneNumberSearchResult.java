/*
 * Models the reply to a single phone-number lookup as a tree of plain beans. The top level carries
 * provider, stats, trace and a status/message pair, and data holds one DataBean per matched
 * record. Each DataBean has nested lists of phone, postal-address and internet-address beans. No
 * field is validated, so any reference getter may return null when the source lacked that field,
 * while primitive fields fall back to Java defaults. The top-level toString calls down through
 * DataBean and PhonesBean toString to build one readable line for logging.
 */
package com.example.xcaller.entity;

import java.util.List;

/**
 * 单个电话号码的查询
 */

public class PhoneNumberSearchResult {

    /**
     * The status is held as a String, so compare it with equals against getStatus(), not with ==;
     * getStatus() returns null when no status was set.
     */
    public static final String ERROR_STATUS_UNAUTHORIZED = "40101";

    private String provider;
    private StatsBean stats;
    private List<DataBean> data;
    /**
     * The element type is unspecified, so callers get List<?> and must cast the elements or only
     * print them.
     */
    private List<?> trace;
    /**
     * status and message have getters but no setters in this class, unlike the other top-level
     * fields.
     */
    private String status;
    private String message;

    public List<DataBean> getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public String getProvider() {
        return provider;
    }

    public StatsBean getStats() {
        return stats;
    }

    public String getStatus() {
        return status;
    }

    public List<?> getTrace() {
        return trace;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setStats(StatsBean stats) {
        this.stats = stats;
    }

    public void setTrace(List<?> trace) {
        this.trace = trace;
    }

    @Override
    public String toString() {
        // Strings are wrapped in single quotes and lists use List.toString, so a null provider
        // prints as provider='null' and a null data list as data=null.
        return "PhoneNumberSearchResult{" +
                "provider='" + provider + '\'' +
                ", stats=" + stats +
                ", data=" + data +
                ", trace=" + trace +
                ", status='" + status + '\'' +
                ", message='" + message + '\'' +
                '}';
    }

    /**
     * Same shape as the bulk result's StatsBean but a separate type; it has no toString, so it
     * prints as its class name and hash code.
     */
    public static class StatsBean {

        private List<?> sourceStats;

        public List<?> getSourceStats() {
            return sourceStats;
        }

        public void setSourceStats(List<?> sourceStats) {
            this.sourceStats = sourceStats;
        }
    }

    /**
     * Read-only holder with getters only and no toString, so inside DataBean.toString each element
     * shows as its class name and hash code.
     */
    public static class InternetAddressesBean {

        private String caption;
        private String type;
        private String id;
        private String service;

        public String getCaption() {
            return caption;
        }

        public String getId() {
            return id;
        }

        public String getService() {
            return service;
        }

        public String getType() {
            return type;
        }
    }

    /**
     * One matched record for a number: identity fields, a score, flags, and nested phone, address
     * and internet-address lists.
     */
    public static class DataBean {

        private String access;
        private String altName;
        private String image;
        /**
         * Primitive, so it reads false, not null, when never set.
         */
        private boolean enhanced;
        private String firstName;
        private String name;
        private String id;
        private String lastName;
        private String gender;
        /**
         * Primitive double, so an absent score reads 0.0 rather than null and can't be told apart
         * from a real zero.
         */
        private double score;
        private String phoneNumber;
        private List<?> tags;
        private List<AddressesBean> addresses;
        /**
         * The only list here typed as String; tags and sources are List<?> with no stated element
         * type.
         */
        private List<String> badges;
        private List<?> sources;
        private List<PhonesBean> phones;
        private List<InternetAddressesBean> internetAddresses;

        public String getAccess() {
            return access;
        }

        public List<AddressesBean> getAddresses() {
            return addresses;
        }

        public String getAltName() {
            return altName;
        }

        public List<String> getBadges() {
            return badges;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getGender() {
            return gender;
        }

        public String getId() {
            return id;
        }

        public String getImage() {
            return image;
        }

        public List<InternetAddressesBean> getInternetAddresses() {
            return internetAddresses;
        }

        public String getLastName() {
            return lastName;
        }

        public String getName() {
            return name;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public List<PhonesBean> getPhones() {
            return phones;
        }

        public double getScore() {
            return score;
        }

        public List<?> getSources() {
            return sources;
        }

        public List<?> getTags() {
            return tags;
        }

        /**
         * The boolean getter uses the is prefix, so bean-style tools see the property as enhanced.
         */
        public boolean isEnhanced() {
            return enhanced;
        }

        public void setAccess(String access) {
            this.access = access;
        }

        public void setAddresses(List<AddressesBean> addresses) {
            this.addresses = addresses;
        }

        public void setAltName(String altName) {
            this.altName = altName;
        }

        public void setBadges(List<String> badges) {
            this.badges = badges;
        }

        public void setEnhanced(boolean enhanced) {
            this.enhanced = enhanced;
        }

        public void setFirstName(String firstName) {
            this.firstName = firstName;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setInternetAddresses(List<InternetAddressesBean> internetAddresses) {
            this.internetAddresses = internetAddresses;
        }

        public void setLastName(String lastName) {
            this.lastName = lastName;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        public void setPhones(List<PhonesBean> phones) {
            this.phones = phones;
        }

        public void setScore(double score) {
            this.score = score;
        }

        public void setSources(List<?> sources) {
            this.sources = sources;
        }

        public void setTags(List<?> tags) {
            this.tags = tags;
        }

        @Override
        public String toString() {
            // Fields print in a different order from their declaration, with phoneNumber, id and
            // the names first; nested lists print through their elements' toString.
            return "DataBean{" +
                    "phoneNumber='" + phoneNumber + '\'' +
                    ", id='" + id + '\'' +
                    ", name='" + name + '\'' +
                    ", firstName='" + firstName + '\'' +
                    ", lastName='" + lastName + '\'' +
                    ", gender='" + gender + '\'' +
                    ", altName='" + altName + '\'' +
                    ", image='" + image + '\'' +
                    ", score=" + score +
                    ", access='" + access + '\'' +
                    ", enhanced=" + enhanced +
                    ", phones=" + phones +
                    ", addresses=" + addresses +
                    ", internetAddresses=" + internetAddresses +
                    ", badges=" + badges +
                    ", tags=" + tags +
                    ", sources=" + sources +
                    '}';
        }

        /**
         * Address entry with country code, city, type and time zone, all held as strings; it has
         * no toString, so it prints as class name and hash code inside DataBean.toString.
         */
        public static class AddressesBean {

            private String countryCode;
            private String city;
            private String type;
            private String  timeZone;

            public String getCity() {
                return city;
            }

            public String getCountryCode() {
                return countryCode;
            }

            public String getTimeZone() {
                return timeZone;
            }

            public String getType() {
                return type;
            }

            public void setCity(String city) {
                this.city = city;
            }

            public void setCountryCode(String countryCode) {
                this.countryCode = countryCode;
            }

            public void setTimeZone(String timeZone) {
                this.timeZone = timeZone;
            }

            public void setType(String type) {
                this.type = type;
            }
        }

        /**
         * One phone entry of a record; every field is a String except dialingCode, which is an
         * int.
         */
        public static class PhonesBean {

            private String countryCode;
            private String carrier;
            /**
             * The spam score is kept as text, not as a number, so callers must parse it before
             * comparing.
             */
            private String spamScore;
            private String e164Format;
            private String numberType;
            private String nationalFormat;
            /**
             * Primitive int, so a missing dialing code reads 0.
             */
            private int dialingCode;
            /**
             * spamType has a getter but no setter, unlike the other phone fields.
             */
            private String spamType;
            private String type;

            public String getCarrier() {
                return carrier;
            }

            public String getCountryCode() {
                return countryCode;
            }

            public int getDialingCode() {
                return dialingCode;
            }

            public String getE164Format() {
                return e164Format;
            }

            public String getNationalFormat() {
                return nationalFormat;
            }

            public String getNumberType() {
                return numberType;
            }

            public String getSpamScore() {
                return spamScore;
            }

            public String getSpamType() {
                return spamType;
            }

            public String getType() {
                return type;
            }

            public void setCarrier(String carrier) {
                this.carrier = carrier;
            }

            public void setCountryCode(String countryCode) {
                this.countryCode = countryCode;
            }

            public void setDialingCode(int dialingCode) {
                this.dialingCode = dialingCode;
            }

            public void setE164Format(String e164Format) {
                this.e164Format = e164Format;
            }

            public void setNationalFormat(String nationalFormat) {
                this.nationalFormat = nationalFormat;
            }

            public void setNumberType(String numberType) {
                this.numberType = numberType;
            }

            /**
             * The only setter here that returns this, so a further call can be chained onto it;
             * the others return void.
             */
            public PhonesBean setSpamScore(String spamScore) {
                this.spamScore = spamScore;
                return this;
            }

            public void setType(String type) {
                this.type = type;
            }

            @Override
            public String toString() {
                // The int dialingCode prints unquoted while every string is quoted, giving
                // dialingCode=0 when it was never set.
                return "PhonesBean{" +
                        "e164Format='" + e164Format + '\'' +
                        ", numberType='" + numberType + '\'' +
                        ", nationalFormat='" + nationalFormat + '\'' +
                        ", dialingCode=" + dialingCode +
                        ", countryCode='" + countryCode + '\'' +
                        ", carrier='" + carrier + '\'' +
                        ", spamScore='" + spamScore + '\'' +
                        ", spamType='" + spamType + '\'' +
                        ", type='" + type + '\'' +
                        '}';
            }
        }
    }
}
