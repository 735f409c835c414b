/*
 * Holds a question id and the chosen answer ids, and serializes both as a JSON object in toString.
 */
package com.session.lessons.data;

import com.garraria.updater.JsonBuilder;

import java.util.ArrayList;

public class DataAnswerSelection {
    public Integer id;
    public ArrayList<Integer> answerIds;

    @Override
    public String toString() {
        var json = JsonBuilder.create();
        json.set("id", id);
        json.array("answerIds");
        // answerIds must not be null here; an empty list gives an empty array.
        for (Integer answerId : answerIds)
            json.add(answerId);
        return json.toString();
    }
}
