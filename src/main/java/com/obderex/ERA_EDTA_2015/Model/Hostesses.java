/*
 * Plain data holder for one hostess record: an id, first and last name, and three int fields named
 * can_use_lsa, can_use_reader_app and can_use_service_app. The full constructor sets all six
 * fields in declaration order, while the no-argument constructor leaves the ints at 0 and the
 * names null. Accessors copy values in and out without checks.
 */
package com.obderex.ERA_EDTA_2015.Model;

public class Hostesses {

    private int			hostess_id;
    private String		name;
    private String 	    last_name;
    /**
     * These are ints rather than booleans, and any int is accepted, so which values count as
     * allowed is decided by the reader.
     */
    private int			can_use_lsa;
    private int			can_use_reader_app;
    private int         can_use_service_app;

    public Hostesses() {}

    /**
     * Parameters follow field order; the three trailing ints share a type, so swapping them
     * compiles but stores each value in the wrong field.
     */
    public Hostesses(int _hostess_id,
                     String _name,
                     String _last_name,
                     int _can_use_lsa,
                     int _can_use_reader_app,
                     int _can_use_service_app){
        this.hostess_id   = _hostess_id;
        this.name=_name;
        this.last_name = _last_name;
        this.can_use_lsa=_can_use_lsa;
        this.can_use_reader_app = _can_use_reader_app;
        this.can_use_service_app = _can_use_service_app;
    }

    public int getHostess_id() {
        return hostess_id;
    }

    public void setHostess_id(int hostess_id) {
        this.hostess_id = hostess_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public int getCan_use_lsa() {
        return can_use_lsa;
    }

    public void setCan_use_lsa(int can_use_lsa) {
        this.can_use_lsa = can_use_lsa;
    }

    public int getCan_use_reader_app() {
        return can_use_reader_app;
    }

    public void setCan_use_reader_app(int can_use_reader_app) {
        this.can_use_reader_app = can_use_reader_app;
    }

    public int getCan_use_service_app() {
        return can_use_service_app;
    }

    public void setCan_use_service_app(int can_use_service_app) {
        this.can_use_service_app = can_use_service_app;
    }
}
