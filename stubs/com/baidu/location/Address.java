// Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves: the address of a fix as Android's Geocoder gave it; "" where unknown, never null.
package com.baidu.location;

public class Address {
    public String country = "";
    public String province = "";
    public String city = "";
    public String district = "";
    public String street = "";
    public String streetNumber = "";
    public String address = "";
}
