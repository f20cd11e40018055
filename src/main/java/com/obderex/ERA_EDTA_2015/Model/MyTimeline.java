/*
 * Associates a timeline entry id with a talk id and a start time, with the time kept as unparsed
 * text.
 */
package com.obderex.ERA_EDTA_2015.Model;

public class MyTimeline
{
    private int		my_timeline_id;
    private int		talk_id;
    /**
     * start_time is a String, so ordering entries by it compares text rather than times unless the
     * caller parses it first.
     */
    private String  start_time;

    /**
     * Leaves both ids at 0 and start_time null until the setters are called.
     */
    public MyTimeline()
    {
    }

    public MyTimeline(int	_my_timeline_id,
                      int	_talk_id,
                      String _start_time)
    {
        this.my_timeline_id = _my_timeline_id;
        this.talk_id = _talk_id;
        this.start_time = _start_time;
    }

    public int getMy_timeline_id() {
        return my_timeline_id;
    }

    public void setMy_timeline_id(int my_timeline_id) {
        this.my_timeline_id = my_timeline_id;
    }

    public int getTalk_id() {
        return talk_id;
    }

    public void setTalk_id(int talk_id) {
        this.talk_id = talk_id;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }
}
