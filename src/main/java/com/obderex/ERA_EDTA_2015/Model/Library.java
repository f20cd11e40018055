/*
 * Links a library entry id to an order id and a talk id, all ints, through plain accessors that do
 * no validation.
 */
package com.obderex.ERA_EDTA_2015.Model;

public class Library
{
    private int		library_id;
    private int		order_id;
    private int		talk_id;

    public Library() {}

    public Library(int			_library_id,
                   int		    _order_id,
                   int			_talk_id) {

        this.library_id = _library_id;
        this.order_id = _order_id;
        this.talk_id = _talk_id;

    }

    public int getLibrary_id() {
        return library_id;
    }

    public void setLibrary_id(int library_id) {
        this.library_id = library_id;
    }

    public int getOrder_id() {
        return order_id;
    }

    /**
     * The parameter is named pdf, but it is assigned to order_id.
     */
    public void setOrder_id(int pdf) {
        this.order_id = pdf;
    }

    public int getTalk_id() {
        return talk_id;
    }

    public void setTalk_id(int talk_id) {
        this.talk_id = talk_id;
    }
}
