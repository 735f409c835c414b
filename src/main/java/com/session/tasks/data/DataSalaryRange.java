/*
 * Maps a money amount onto a 0–100 progress scale divided into four levels of 25 points each, with
 * amounts outside 25000–300000 reset.
 */
package com.session.tasks.data;

import com.garraria.StringHash;

import java.io.Serializable;

public class DataSalaryRange implements Serializable
{
	static final long serialVersionUID = StringHash.Get("DataSalaryRange");
	
	public Integer level;
	public Integer progress;
	public Integer money;
	
	public void calculateProgress()
	{
		// A null money throws, because the range tests unbox it.
		progress = 0;
		
		if ((25000 <= money) && (money < 50000)) {
			// Level 0: from 25 000 to 50 000
			progress = (money - 25000) * 25 / 25000;
			// For example, money 37500 gives 12500 * 25 / 25000 = 12 in integer division.
			level = 0;
		} else
		if ((50000 <= money) && (money < 100000)) {
			// Level 1: from 50 000 to 100 000
			progress = 25 + (money - 50000) * 25 / 50000;
			level = 1;
		} else
		if ((100000 <= money) && (money < 250000)) {
			// Level 2: from 100 000 to 250 000
			progress = 50 + (money - 100000) * 25 / 150000;
			level = 2;
		} else
		if ((250000 <= money) && (money <= 300000)) {
			// Level 3: from 250 000 to 300 000
			progress = 75 + (money - 250000) * 25 / 50000;
			level = 3;
		} else {
			// Out of range: reset to the start
			money = 25000;
			level = 0;
		}
	}
}
