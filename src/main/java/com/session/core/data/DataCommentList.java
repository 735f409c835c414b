/*
 * Holds a parsed list of post comments and arranges it into threaded display order. insertComment
 * and insertComments append new or replacing comments at the end. When isNeedSortComments finds a
 * comment missing derived fields, sortComments sorts the list, moves each reply under its parent's
 * thread and computes nesting levels. It also marks runs of comments by one author, assigns
 * display ids from the shared mapRealToRandomId table and drops duplicates. A
 * ConcurrentModificationException during sorting restarts it, with the restarts limited by the
 * trySort counter.
 */
package com.session.core.data;

import android.util.SparseIntArray;

import com.garraria.parser.ParserUtils;
import com.garraria.updater.ResponceData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.Iterator;

public class DataCommentList extends ResponceData
{
    /**
     * Upper bound on nesting depth; deeper replies are shown at level 30.
     */
    private static final int maxLevel = 30;

    /**
     * Static table shared by every instance, mapping a real comment id to its display id; a
     * missing key reads as 0.
     */
    public static SparseIntArray mapRealToRandomId = new SparseIntArray();

	@ParserUtils.Data public ArrayList<DataPostComment> comment;

	/**
	 * Counts restarts of sortComments; it is reset to 0 on every normal exit and is not
	 * serialized.
	 */
	transient int trySort = 0;

    /**
     * Finds the parent only among earlier positions, so it relies on the parent already sitting
     * above the reply; if none is found the level stays 0.
     */
    private void calculateLevel(DataPostComment part)
    {
        part.level = 0;
        if (part.parent == null)
            return;

        int currentIndex = comment.indexOf(part);

        for (int i = 0; i < currentIndex; i++)
        {
            DataPostComment otherPart = comment.get(i);
            if (otherPart.id.equals(part.parent))
            {
                part.level = Math.min(otherPart.level + 1, maxLevel);
                return;
            }
        }
    }

    /**
     * An entry whose localComment points at an existing item replaces that item. Any comment with
     * the same non-zero id is removed, and the new one is appended unsorted at the end. The
     * removal inside the iterator is safe only because the loop breaks right after it.
     */
    public void insertComment(DataPostComment newPart)
    {
        if (comment == null)
            comment = new ArrayList<>();

        if (newPart.localComment != null)
            comment.remove(newPart.localComment);

        if (!newPart.id.equals(0))
        {
            Iterator<DataPostComment> iterator = comment.iterator();
            while (iterator.hasNext())
            {
                DataPostComment part = iterator.next();
                if (part.id.equals(newPart.id))
                {
                    comment.remove(part);
                    break;
                }
            }
        }

        comment.add(newPart);
    }

    public void insertComments(ArrayList<DataPostComment> newParts)
    {
        for (DataPostComment part : newParts)
        {
            insertComment(part);
        }
    }

	/**
	 * True when any comment has id 0 or lacks a randomId, level or isNextSimple; sortComments
	 * fills the last three, so a finished list reports false.
	 */
	public boolean isNeedSortComments()
	{
		if (this.comment != null)
		{
			for (DataPostComment c : this.comment)
				if (c.id == 0 || c.randomId == null || c.level == null || c.isNextSimple == null)
					return true;
			return false;
		}
		return false;
	}

	public void sortComments()
	{
		try
		{
			if (trySort > 5)
			{
				trySort = 0;
				return;
			}
			trySort++;

			if (this.comment == null)
				this.comment = new ArrayList<>();

			if (!isNeedSortComments())
			{
				trySort = 0;
				return;
			}

			// Relies on DataPostComment's natural ordering before the threading pass.
			Collections.sort(this.comment);
			int len = this.comment.size();
			for (int i = 0; i < len; i++)
			{
				DataPostComment part = this.comment.get(i);
                calculateLevel(part);

				// Moves a reply to the first position after its parent's subtree. For [A, B(parent
				// A), C, D(parent A)]: at D, A starts ids and B joins as A's child, then C breaks
				// the run, so D is moved to index 2, giving [A, B, D, C].
				ArrayList<Integer> ids = new ArrayList<>();
				if (part.parent != null)
				{
					boolean gotParent = false;
					for (int a = 0; a < i; a++)
					{
						DataPostComment c = this.comment.get(a);
						if (!gotParent)
						{
							if (c.id.equals(part.parent))
							{
								ids.add(c.id);
								gotParent = true;
							}
						}
						else
						{
							if (c.parent != null && ids.contains(c.parent))
								ids.add(c.id);
							else
							{
								this.comment.remove(i);
								this.comment.add(a, part);
								break;
							}
						}
					}
				}
			}

			ArrayList<DataPostComment> toRemove = null;
			int lastLevel = 0;
			Integer nameId = null;
			DataPostComment lastComment = null;

			ArrayList<Integer> seenRandomIds = new ArrayList<>();
			for (DataPostComment part : this.comment)
			{
				part.isNextSimple = false;
				part.isLast = false;

				// The author key is the company id when present, otherwise the user id.
				int curId = part.company != null ? part.company.id : part.user.id;
				// A comment by the same author as the one before, at the same or a deeper level,
				// is shown at the previous level and flags the previous comment's isNextSimple.
				// lastLevel keeps the unadjusted level for the next comparison.
				part.isSimple = nameId != null && nameId.equals(curId) && part.level >= lastLevel;
				int curLevel = part.level;
				if (part.isSimple)
				{
                    part.level = lastLevel;
					lastComment.isNextSimple = true;
				}
				lastLevel = curLevel;

				nameId = curId;
				// A missing or zero display id is taken from the shared table, and falls back to
				// the real id when the table has none.
				if (part.randomId == null || part.randomId == 0)
				{
                    part.randomId = mapRealToRandomId.get(part.id);
					if (part.randomId == 0)
						part.randomId = part.id;
				}

				// The first comment with a given display id is kept; later ones are collected and
				// removed after the loop.
				if (!seenRandomIds.contains(part.randomId))
					seenRandomIds.add(part.randomId);
				else
				{
					if (toRemove == null)
						toRemove = new ArrayList<>();
					toRemove.add(part);
				}
				lastComment = part;
			}

			if (toRemove != null)
				comment.removeAll(toRemove);

			if (this.comment.size() > 0)
				comment.get(comment.size() - 1).isLast = true;

			trySort = 0;
		}
		catch (ConcurrentModificationException e)
		{
			sortComments();
		}

	}
}
