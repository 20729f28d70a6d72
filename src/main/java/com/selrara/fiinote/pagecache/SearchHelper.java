/*
 * Finds text, checkbox or bookmark matches in the open note, and builds the result lists for the
 * search and browse screens. In-note search lays the enabled prefix, the body and the text of
 * drawing elements on one position line: prefix units first, then body units, then drawing units.
 * findText walks this line forward or backward through findInCurrentText, findInSegment and
 * findInSpanTree, each of which calls selectNextMatch on one spannable. A hit stores the resume
 * position in the shared static matchPos and shows the search bar. When nothing matches,
 * showStepDialog resets matchPos to -1 and may open a neighbouring note from the result list.
 */
package com.selrara.fiinote.pagecache;

import android.app.Activity;
import android.content.Context;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.brush.DrawTool;
import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.brush.model.GroupElement;
import com.selrara.fiinote.brush.model.PathShape;
import com.selrara.fiinote.brush.model.TextBlock;
import com.selrara.fiinote.commonviews.ListEntry;
import com.selrara.fiinote.config.AlarmStore;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NotePreferences;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.alarm2.Alarm;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.dlg.TaskProgressDialog;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.text.CheckboxSpan;
import com.selrara.fiinote.text.StyleFlagSpan;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Map;

public final class SearchHelper {
    /** Position to continue the search from after the last match, or -1 when there is none */
    static int matchPos;
    /**
     * Copy of matchPos taken at the start of each findText call, before the search changes it.
     */
    static int savedMatchPos;
    /**
     * Set by findText from its argument, and cleared when there is no position to resume from;
     * showStepDialog reads it to decide whether to move on to another note in the result list.
     */
    static boolean searchAll;

    /**
     * Orders the notes for the recent header and for each folder group of scheduled notes.
     */
    private static Comparator<NoteEntry> comparator = new OrderComparator();

    /** Count searchable units in a span (spans for checkbox/bookmark modes, chars for content) */
    private static int countSpanUnits(SpannableStringBuilder spanned, int searchType) {
        // Bit tests choose the unit. Type 8 has neither bit 1 nor bit 2 set, so it counts
        // characters like types 0 and -1, while types 1, 2 and 3 count CheckboxSpan objects.
        // Stored positions use these same units, so the counts here must agree with how
        // selectNextMatch indexes each mode.
        return (searchType == 4) ? spanned.getSpans(0, spanned.length(), StyleFlagSpan.class).length : (searchType == -1 || (searchType & 2) != 2 && (searchType & 1) != 1) ? spanned.length() : spanned.getSpans(0, spanned.length(), CheckboxSpan.class).length;
    }

    /**
     * Find the next match starting at {@code fromPos} in the given spanned text.
     * Sets the selection on the spanned if found. Returns the position to
     * continue from (or -1 if not found).
     *
     * @param dir 0 or 1 searches forward, 2 searches backward
     */

    private static int selectNextMatch(SpannableStringBuilder spanned, int fromPos, int searchType, String searchText, int dir) {
        int result = -1;
        // A negative start means there is nothing left to search in this spannable.
        if (fromPos < 0) return -1;
        if (searchText != null) {
            // With bit 8 set, the query is split on spaces and the best hit of any term wins;
            // otherwise the whole query is one term.
            String[] terms = (searchType & 8) == 8 ? CommonUtils.splitChar(searchText, ' ') : new String[]{searchText};
            // Forward starts with the region at the text end, so any hit lies before it; backward
            // starts at -1, so any hit ends after it. Matching runs on lowercased text, so the
            // query must already be lowercase, as findText makes it.
            int regionEnd = (dir == 0 || dir == 1) ? spanned.length() : -1;
            String lower = spanned.toString().toLowerCase();
            int regionStart = regionEnd;
            for (int t = 0; t < terms.length; t++) {
                if (terms[t].length() > 0) {
                    if (dir != 0 && dir != 1) {
                        // Starting lastIndexOf at fromPos minus the term length finds only
                        // occurrences ending at or before fromPos. The latest end wins, and ties
                        // go to the earlier start. Example: in "abcabc" with "bc" and fromPos 6,
                        // the search starts at 4 and finds 4..6.
                        int idx = lower.lastIndexOf(terms[t], fromPos - terms[t].length());
                        if (idx != -1 && (idx + terms[t].length() > regionEnd || (idx + terms[t].length() == regionEnd && idx < regionStart))) {
                            regionStart = idx;
                            regionEnd = idx + terms[t].length();
                        }
                    } else {
                        // Forward keeps the earliest start and, on a tie, the longer hit: terms
                        // "ab" and "abc" both found at 1 give the region 1..4.
                        int idx = lower.indexOf(terms[t], fromPos);
                        if (idx != -1 && (idx < regionStart || (idx == regionStart && idx + terms[t].length() > regionEnd))) {
                            regionStart = idx;
                            regionEnd = idx + terms[t].length();
                        }
                    }
                }
            }
            // These checks reject the untouched starting regions, which means no term matched.
            // Backward returns start + 1 so findText can subtract one and resume at the start: the
            // 4..6 match in "abcabc" returns 5, the next call searches from 4 and finds 1..3.
            if (regionEnd != -1 && regionStart != spanned.length()) {
                try {
                    // A failure to set the selection is ignored; the position is still returned.
                    Selection.setSelection(spanned, regionStart, regionEnd);
                } catch (Exception e) {
                }
                // backward: one past the match start; forward: the match end
                result = dir == 2 ? regionStart + 1 : regionEnd;
            }
        } else if (searchType == 4) {
            // Bookmark search: StyleFlagSpan
            StyleFlagSpan[] spans = spanned.getSpans(0, spanned.length(), StyleFlagSpan.class);
            // In bookmark mode positions are span indexes, not characters. Backward needs a span
            // before fromPos, forward needs one at or after it, and fromPos past the span count
            // fails. Example with 3 spans: forward from 0 selects span 0 and returns 1; backward
            // from 3 selects span 2 and returns 3.
            if (spans != null && spans.length != 0 && fromPos <= spans.length && (dir != 2 || fromPos > 0) && (dir == 2 || fromPos != spans.length)) {
                int idx = dir == 2 ? fromPos - 1 : fromPos;
                try {
                    int st = spanned.getSpanStart(spans[idx]);
                    // Only the first character of the span is selected.
                    Selection.setSelection(spanned, st, st + 1);
                } catch (Exception e) {
                }
                result = dir == 2 ? idx + 1 : fromPos + 1;
            }
        } else {
            // CheckboxSpan
            CheckboxSpan[] cbSpans = spanned.getSpans(0, spanned.length(), CheckboxSpan.class);
            // Checkbox positions follow the same index rules as bookmarks.
            if (cbSpans != null && cbSpans.length != 0 && fromPos <= cbSpans.length && (dir != 2 || fromPos > 0) && (dir == 2 || fromPos != cbSpans.length)) {
                // Types other than 3 match one checked state only: an odd type wants checked boxes
                // and an even one unchecked boxes, and boxes in the other state are skipped. Type
                // 3 takes the next box in either state.
                if (searchType != 3) {
                    if (dir == 2) {
                        // Backward scans from the index before fromPos down to 0 and returns the
                        // hit index plus one, the same +1 convention the other modes use.
                        for (int k = fromPos - 1; k >= 0; --k) {
                            CheckboxSpan cb = cbSpans[k];
                            if (cb.isChecked() == ((searchType & 1) == 1)) {
                                try {
                                    int st = spanned.getSpanStart(cb);
                                    Selection.setSelection(spanned, st, st + 1);
                                } catch (Exception e) {
                                }
                                result = k + 1;
                                break;
                            }
                        }
                    } else {
                        // Forward scans from fromPos upward and returns one past the hit index, so
                        // the next call starts after it.
                        int k = fromPos;
                        while (k < cbSpans.length) {
                            CheckboxSpan cb = cbSpans[k];
                            if (cb.isChecked() == ((searchType & 1) == 1)) {
                                try {
                                    int st = spanned.getSpanStart(cb);
                                    Selection.setSelection(spanned, st, st + 1);
                                } catch (Exception e) {
                                }
                                result = k + 1;
                                break;
                            }
                            ++k;
                        }
                    }
                } else {
                    int idx = dir == 2 ? fromPos - 1 : fromPos;
                    try {
                        int st = spanned.getSpanStart(cbSpans[idx]);
                        Selection.setSelection(spanned, st, st + 1);
                    } catch (Exception e) {
                    }
                    result = dir == 2 ? idx + 1 : fromPos + 1;
                }
            }
        }
        return result;
    }

    /** Parse a filter code string and return a filter type constant, or -1 if unrecognized. */
    public static int parseFlagCode(String code) {
        int result = -1;
        // Single characters '1' to '7', '9' and 'a' to 'f' map to 1 to 7, 9 and 10 to 15. Any
        // other character, or an empty code, gives -1.
        if (code.length() == 1) {
            char ch = code.charAt(0);
            if (ch == '1') result = 1;
            else if (ch == '2') result = 2;
            else if (ch == '3') result = 3;
            else if (ch == '4') result = 4;
            else if (ch == '5') result = 5;
            else if (ch == '6') result = 6;
            else if (ch == '7') result = 7;
            else if (ch == '9') result = 9;
            else if (ch == 'a') result = 10;
            else if (ch == 'b') result = 11;
            else if (ch == 'c') result = 12;
            else if (ch == 'd') result = 13;
            else if (ch == 'e') result = 14;
            else if (ch == 'f') result = 15;
        } else if (code.length() > 1 && code.charAt(1) == '_') {
            // When the second character is '_', query text follows it. Only '0' and '8' are
            // accepted as the type, and a code with nothing after the '_' gives -1. Example:
            // "8_tax" gives 8.
            if (code.length() == 2) result = -1;
            else {
                char ch = code.charAt(0);
                if (ch == '0') result = 0;
                else if (ch == '8') result = 8;
            }
        }
        return result;
    }

    private static SpannableStringBuilder buildHighlightedLabel(Context ctx, int formatResId, String text) {
        // The two colour spans cover the whole inserted text.
        SpannableStringBuilder sb = new SpannableStringBuilder(text);
        sb.setSpan(new BackgroundColorSpan(-256), 0, text.length(), 33);
        sb.setSpan(new ForegroundColorSpan(-13421773), 0, text.length(), 33);
        SpannableStringBuilder result = new SpannableStringBuilder(ctx.getString(formatResId));
        // Only the first "%s" is replaced, and with the styled builder so its spans survive. A
        // format string without "%s" comes back unstyled.
        int idx = TextUtils.indexOf(result, "%s");
        if (idx != -1) {
            result.replace(idx, idx + "%s".length(), sb);
        }
        return result;
    }

    /** Strip type prefix from query text for modes 8 and 0 (first 2 chars), null otherwise. */
    public static String stripTypePrefix(int searchMode, String query) {
        // Drops a two-character prefix such as "8_" written by startFindForType. Other modes
        // return null even when text is present.
        return (searchMode == 8 || searchMode == 0) ? query.substring(2) : null;
    }

    /** Get the tag label for a filter type. Other types give the search text, or null when it is empty; type -1 gives null. */
    public static String getTagLabel(Context ctx, String searchText, int type) {
        if (type == 1) return "[" + ctx.getString(R.string.done) + "]";
        if (type == 2) return "[" + ctx.getString(R.string.todo) + "]";
        else if (type == 3) return "[" + ctx.getString(R.string.todo) + " " + ctx.getString(R.string.done) + "]";
        else if (type == 4) return "[" + ctx.getString(R.string.bookmark) + "]";
        else if (type == 5) return "[" + ctx.getString(R.string.secret) + "]";
        else if (type == 6) return "[" + ctx.getString(R.string.calendar) + "]";
        else if (type == -1) return null;
        else if (type == 9) return "[" + ctx.getString(R.string.financial_reports) + "]";
        else if (type == 7) return "[" + ctx.getString(R.string.highlight) + "]";
        else if (type == 10) return "[" + ctx.getString(R.string.category_uncategorized) + "]";
        else if (type == 11) return "[" + ctx.getString(R.string.spending) + "]";
        else if (type == 12) return "[" + ctx.getString(R.string.income) + "]";
        else if (type == 13) return "[" + ctx.getString(R.string.receivables) + "]";
        else if (type == 14) return "[" + ctx.getString(R.string.payables) + "]";
        else if (type == 15) return "[" + ctx.getString(R.string.investment) + "]";
        else if (searchText == null || searchText.length() <= 0) return null;
        return searchText;
    }

    /**
     * Build a page-count summary string from (up to 3) folder counts.
     *
     * @param ctx the context
     * @param folders list of folder keys
     * @param counts corresponding page counts
     * @param n number of valid entries
     * @return the summary string
     */
    private static String buildPageSummary(Context ctx, String[] folders, int[] counts, int n) {
        // Produces one line per folder, joined by newlines. Each line is the folder name from
        // describeFolder passed through getFileNameFromPath, then the n_pages text with "%d"
        // replaced by its count. Example: counts 4 and 1 give two lines, the first showing 4.
        if (n == 0) return "";
        StringBuilder sb = new StringBuilder(CommonUtils.getFileNameFromPath(NoteRegistry.describeFolder(ctx, folders[0])) + " " + ctx.getString(R.string.n_pages).replace("%d", "" + counts[0]));
        for (int i = 1; i < n; ++i) {
            sb.append('\n');
            sb.append(CommonUtils.getFileNameFromPath(NoteRegistry.describeFolder(ctx, folders[i])) + " " + ctx.getString(R.string.n_pages).replace("%d", "" + counts[i]));
        }
        return sb.toString();
    }

    /**
     * Build the header entries: the first note with a nonzero category in sort order,
     * followed by an empty entry carrying the notes store's count.
     *
     * @param notes array of NoteEntry (non-null entries used)
     * @return linked list with the header entries
     */
    private static LinkedList<ListEntry> buildRecentList(NoteEntry[] notes) {
        LinkedList<ListEntry> items = new LinkedList<ListEntry>();
        LinkedList<NoteEntry> filtered = new LinkedList<NoteEntry>();
        for (NoteEntry n : notes) {
            // Null slots and notes with category 0 are left out. If none remain, the list stays
            // empty and no header entries are added.
            if (n != null && n.category != 0) filtered.add(n);
        }
        if (!filtered.isEmpty()) {
            Collections.sort(filtered, comparator);
            // After sorting, only the first note is shown.
            items.add(new ListEntry(filtered.getFirst(), false, 1));
            // The placeholder carries countFlagged of the notes store, whichever notes were passed
            // in.
            items.add(new ListEntry(new NoteEntry("", "", null), false, NoteRegistry.getNotesStore().countFlagged()));
        }
        return items;
    }

    public static void startFindForType(Activity activity, int type, String searchText) {
        // Encodes the query as "type_text", or as the type alone, which is the form parseFlagCode
        // and stripTypePrefix read: type 8 with "tax" gives "8_tax".
        if (searchText != null) showSearchResults(activity, type + "_" + searchText, false);
        else showSearchResults(activity, String.valueOf(type), false);
    }

    /** Run a BrowserSearchTask for the given search text. */
    public static void showSearchResults(Activity activity, String text, boolean pickMode) {
        CommonUtils.saveAndRun(activity, new BrowserSearchTask(activity, pickMode, text), true);
    }

    /**
     * Runs one find step from manual, a global position, or from the saved matchPos when manual is
     * -1. dir 0 and 1 search forward, 2 searches backward from the position, and 3 searches
     * backward from the very end of the drawing elements.
     */
    public static void findText(FiiNote app, int manual, int searchFlag, String searchText, int dir, boolean searchAll) {
        // Direction passed to the part searches and the final bar. It stays 2 when dir is 3, so
        // the part searches see a plain backward step.
        int stepDir = 2;
        int drawUnits = 0;
        // There is nothing to search without editor state, or when the state is loaded but has no
        // page.
        if (AppSettings.editorState == null || AppSettings.editorState.loaded && AppSettings.editorState.page == null) return;
        // Lowercasing here is what lets selectNextMatch compare against lowercased text.
        if (searchText != null) searchText = searchText.toLowerCase().trim();
        savedMatchPos = matchPos;
        SearchHelper.searchAll = searchAll;
        // When resuming with no stored position, the last step found nothing, so the step bar is
        // shown instead of searching.
        if (manual == -1) {
            manual = matchPos;
            if (manual == -1) {
                SearchHelper.searchAll = false;
                showStepDialog(app, searchFlag, searchText, dir);
                return;
            }
            // Backward hits store start + 1, so one is removed to resume at that hit's start.
            if (dir == 2) {
                --manual;
            }
        }
        if (dir != 0 && dir != 1) {
            // Backward: drawing elements, then the body, then the prefix
            int prefixLen;
            // The prefix takes space on the line only in text modes 0 and 8 while it is enabled;
            // otherwise the body starts at position 0.
            if (AppSettings.editorState != null && AppSettings.editorState.prefix != null && AppSettings.editorState.prefixEnabled && (searchFlag == 0 || searchFlag == 8)) {
                prefixLen = AppSettings.editorState.prefix.length();
            } else {
                prefixLen = 0;
            }
            // contentLen marks the end of the body on the global line: the prefix length plus the
            // body units.
            int contentLen = prefixLen + countSpanUnits((SpannableStringBuilder) app.editor.getText(), searchFlag);
            // Example: a 5-unit prefix, a 20-unit body and 10 drawing units give contentLen 25 and
            // a start at 35. Drawings cover 35 down to 25, the body 25 down to 5, then the prefix
            // is tried.
            if (dir == 3) {
                // Start from the end of the drawing elements
                for (Element elem = (Element) AppSettings.editorState.document.head; elem != null; elem = (Element) elem.next) {
                    if (elem instanceof GroupElement) {
                        for (Element child : ((GroupElement) elem).children) {
                            FiiSpannableStringBuilder cSpan = DrawTool.getSpannable(child);
                            drawUnits = cSpan != null ? countSpanUnits(cSpan, searchFlag) + drawUnits : drawUnits;
                        }
                    } else {
                        FiiSpannableStringBuilder cSpan = DrawTool.getSpannable(elem);
                        if (cSpan != null) {
                            drawUnits += countSpanUnits(cSpan, searchFlag);
                        }
                    }
                }
                manual = contentLen + drawUnits;
            } else {
                stepDir = dir;
            }
            // Positions past the body belong to the drawings. Otherwise contentLen is lowered to
            // manual so the body search starts there.
            if (manual > contentLen) {
                if (findInSpanTree(app, contentLen, manual, searchFlag, searchText, stepDir)) return;
            } else {
                contentLen = manual;
            }
            // The prefix is clamped the same way: at or below prefixLen the body is skipped and
            // the prefix search starts at manual.
            if (contentLen > prefixLen) {
                if (findInSegment(app, contentLen, prefixLen, searchFlag, searchText, stepDir)) return;
            } else {
                prefixLen = contentLen;
            }
            if (findInCurrentText(app, prefixLen, searchFlag, searchText, stepDir)) return;
        } else {
            // Forward: prefix, then the body, then the drawing elements
            int prefixLen;
            if (AppSettings.editorState != null && AppSettings.editorState.prefix != null && AppSettings.editorState.prefixEnabled && (searchFlag == 0 || searchFlag == 8)) {
                prefixLen = AppSettings.editorState.prefix.length();
                // The prefix is searched only when the start lies inside it; on a miss the body
                // search starts at its first unit.
                if (manual < prefixLen) {
                    if (findInCurrentText(app, manual, searchFlag, searchText, dir)) return;
                    manual = prefixLen;
                }
            } else {
                prefixLen = 0;
            }
            int contentLen = prefixLen + countSpanUnits((SpannableStringBuilder) app.editor.getText(), searchFlag);
            // Each part that misses moves manual to the next part's start, so the drawing search
            // begins at contentLen or later.
            if (manual < contentLen) {
                if (findInSegment(app, manual, prefixLen, searchFlag, searchText, dir)) return;
                manual = contentLen;
            }
            if (findInSpanTree(app, contentLen, manual, searchFlag, searchText, dir)) return;
            stepDir = dir;
        }
        // Reached only when no part matched. A dir 0 step with searchAll shows the finding bar
        // again; every other case shows the step bar.
        if (stepDir == 0 && SearchHelper.searchAll) {
            showFindingDialog(app, searchFlag, searchText);
        } else {
            showStepDialog(app, searchFlag, searchText, stepDir);
        }
    }

    static void showFindingDialog(final FiiNote app, final int searchFlag, final String searchText) {
        // The label is the finding prompt with the tag label or query inserted. Its previous and
        // next buttons get listeners that hold the current filter and query.
        final SpannableStringBuilder label = buildHighlightedLabel(app, R.string.prompt_finding, getTagLabel(app, searchText, searchFlag));
        app.editor.overlayTool.showSearchBar(label, new OpenSearchPanelClickC(app, searchText), app.getString(R.string.previous), new SearchNoteClickMode2(app, searchFlag, searchText), app.getString(R.string.next), new SearchNoteClickMode1(app, searchFlag, searchText));
    }

    private static void showStepDialog(final FiiNote app, final int searchFlag, final String searchText, final int dir) {
        // The optional second button reverses direction: after a forward step (dir 1) it reads
        // previous, after a backward step (dir 2) it reads next. Other directions get no second
        // button.
        String prevLabel = null;
        View.OnClickListener prevClick = null;
        if (dir == 1) {
            prevLabel = app.getString(R.string.previous);
            prevClick = new ResetSearchClickMode2(app, searchFlag, searchText);
        } else if (dir == 2) {
            prevLabel = app.getString(R.string.next);
            prevClick = new ResetSearchClickMode1(app, searchFlag, searchText);
        }
        // Clearing matchPos makes the next resumed findText call show this bar again rather than
        // search.
        matchPos = -1;
        NoteEntry[] searchResults = SearchIndex.getInstance().getResults(searchFlag, searchText);
        // Moving between notes needs searchAll and at least two results.
        if (searchAll && AppSettings.editorState != null && searchResults != null && searchResults.length > 1) {
            int curIdx;
            // If the current file is not among the results, curIdx ends at the array length.
            for (curIdx = 0; curIdx < searchResults.length; ++curIdx) {
                if (searchResults[curIdx].fileName.equals(AppSettings.editorState.currentFile)) break;
            }
            // Open the neighbouring note in the result list, if there is one
            if (dir != 1 && dir != 0) {
                if (curIdx + 1 < searchResults.length) {
                    curIdx++;
                    app.openNoteForSearch(searchResults[curIdx].fileName, searchFlag, searchText, true);
                    return;
                }
            } else if (curIdx - 1 >= 0) {
                curIdx--;
                app.openNoteForSearch(searchResults[curIdx].fileName, searchFlag, searchText, false);
                return;
            }
            // At either end of the list, the prompt shows which end the search ran out at, chosen
            // by whether the step went forward or backward.
            int promptRes = dir == 1 || dir == 0 ? R.string.not_found_from_b : R.string.not_found_from_e;
            SpannableStringBuilder label = buildHighlightedLabel(app, promptRes, getTagLabel(app, searchText, searchFlag));
            app.editor.overlayTool.showSearchBar(label, new OpenSearchPanelClickB(app, searchText), app.getString(android.R.string.ok), new NavigateMatchClick(dir, app, searchResults, searchFlag, searchText), prevLabel, prevClick);
        } else {
            // Without note-to-note movement, the bar reports no match and its main button uses the
            // platform's search_go text.
            SpannableStringBuilder label = buildHighlightedLabel(app, R.string.not_found_search, getTagLabel(app, searchText, searchFlag));
            app.editor.overlayTool.showSearchBar(label, new OpenSearchPanelClick(app, searchText), app.getString(android.R.string.search_go), new SearchDirectClick(app, searchFlag, searchText), prevLabel, prevClick);
        }
    }

    /**
     * Search the editor's body text.
     * Returns true if a match was found.
     */

    private static boolean findInSegment(FiiNote app, int manual, int total, int searchType, String query, int dir) {
        // manual is a global position and total is the prefix length, so subtracting gives a body
        // position and adding turns the result back into a global one. Example: prefix 5 and
        // manual 12 search the body from 7; a hit ending at 10 stores matchPos 15.
        int ret = selectNextMatch((SpannableStringBuilder) app.editor.getText(), manual - total, searchType, query, dir);
        if (ret != -1) {
            matchPos = ret + total;
            // Outside search mode 2, the editor is switched to that mode before the bar is shown.
            if (app.searchMode == 2) {
                showFindingDialog(app, searchType, query);
            } else {
                int savedMode = AppSettings.getInstance((Context) null).backupMode;
                app.switchMode(2, false);
                showFindingDialog(app, searchType, query);
            }
            return true;
        }
        return false;
    }


    /**
     * Search in the fixed prefix text of the current note.
     */

    private static boolean findInCurrentText(FiiNote app, int fromPos, int searchType, String searchText, int dir) {
        // Only text modes 0 and 8 with an enabled prefix are searched here.
        if (AppSettings.editorState == null || AppSettings.editorState.prefix == null || !AppSettings.editorState.prefixEnabled || searchType != 8 && searchType != 0) {
            return false;
        }
        String queryRaw = AppSettings.editorState.prefix.toLowerCase();
        // Forward needs a start inside the prefix and backward needs a start at or past its end,
        // so each direction visits the prefix once.
        if ((dir == 1 || dir == 0) && fromPos >= queryRaw.length()) return false;
        if (dir == 2 && fromPos < queryRaw.length()) return false;
        boolean found = false;
        if (searchType == 8) {
            // Mode 8 splits the query on whitespace and accepts the prefix if any term occurs in
            // it; the hit's position is not tracked.
            String[] terms = searchText.split("\\s+");
            for (int t = 0; t < terms.length; ++t) {
                if (terms[t].length() > 0 && queryRaw.indexOf(terms[t]) != -1) {
                    found = true;
                    try {
                        // The caret goes to 0, and a failure to set it is ignored.
                        app.editor.setSelection(0);
                    } catch (Exception e) {
                    }
                    // The whole prefix counts as one hit. Forward resumes at its end; backward
                    // stores 1, which the next resumed call lowers to 0, so the prefix is then
                    // skipped. Example: prefix "Hello" searched forward for "ell" stores 5.
                    matchPos = dir == 2 ? 1 : queryRaw.length();
                    showFindingDialog(app, searchType, searchText);
                    break;
                }
            }
        } else {
            if (queryRaw.indexOf(searchText) != -1) {
                found = true;
                try {
                    app.editor.setSelection(0);
                } catch (Exception e) {
                }
                matchPos = dir == 2 ? 1 : queryRaw.length();
                showFindingDialog(app, searchType, searchText);
            }
        }
        return found;
    }

    /**
     * Build the result list for a filter type, or for a keyword search when the query is not null.
     */

    public static ListEntry[] buildSearchItems(Context context, TextPageCache tm, int type, String query, TaskProgressDialog<?> tpd) {
        // Types 6, 5 and 7 are checked before the query, so they ignore it.
        if (type == 6) {
            Alarm[] alarms = AlarmStore.getInstance().getAllAlarms();
            if (alarms == null) return new ListEntry[0];
            // Calendar results are one header followed by every alarm; an empty alarm array still
            // yields the header.
            ListEntry[] result = new ListEntry[alarms.length + 1];
            result[0] = new ListEntry(NoteRegistry.sectionDisplayName(context, "##calendar/"), -1, -1, -1);
            int i = 1;
            for (Alarm a : alarms) {
                result[i++] = new ListEntry(a);
            }
            return result;
        }
        if (type == 5) {
            // Flagged notes from the notes store and the archive store are grouped by folder in
            // first-seen order, since LinkedHashMap keeps insertion order.
            ArrayList<NoteEntry> flagged = new ArrayList<NoteEntry>();
            NoteRegistry.getNotesStore().collectFlagged(flagged);
            NoteRegistry.getArchiveStore().collectFlagged(flagged);
            if (flagged.size() == 0) return new ListEntry[0];
            LinkedHashMap<String, LinkedList<NoteEntry>> groups = new LinkedHashMap<String, LinkedList<NoteEntry>>();
            for (NoteEntry n : flagged) {
                LinkedList<NoteEntry> list = groups.get(n.folder);
                if (list == null) {
                    list = new LinkedList<NoteEntry>();
                    groups.put(n.folder, list);
                }
                list.add(n);
            }
            // There is one header per folder plus one entry per note: 3 notes in 2 folders give 5
            // entries.
            ListEntry[] result = new ListEntry[flagged.size() + groups.size()];
            int i = 0;
            for (Map.Entry<String, LinkedList<NoteEntry>> e : groups.entrySet()) {
                result[i++] = new ListEntry(null, e.getKey(), 0, 0, 0, 0);
                for (NoteEntry n : e.getValue()) {
                    result[i++] = new ListEntry(n, false);
                }
            }
            return result;
        }
        if (type == 7) {
            ArrayList<NoteEntry> scheduled = new ArrayList<NoteEntry>();
            NoteRegistry.getNotesStore().collectScheduled(scheduled);
            if (scheduled.size() == 0) return new ListEntry[0];
            LinkedHashMap<String, LinkedList<NoteEntry>> groups = new LinkedHashMap<String, LinkedList<NoteEntry>>();
            for (NoteEntry n : scheduled) {
                LinkedList<NoteEntry> list = groups.get(n.folder);
                if (list == null) {
                    list = new LinkedList<NoteEntry>();
                    groups.put(n.folder, list);
                }
                list.add(n);
            }
            ListEntry[] result = new ListEntry[scheduled.size() + groups.size()];
            int i = 0;
            for (Map.Entry<String, LinkedList<NoteEntry>> e : groups.entrySet()) {
                result[i++] = new ListEntry(null, e.getKey(), 0, 0, 0, 0);
                // Scheduled notes are sorted within each folder group, while the folders keep
                // first-seen order.
                Collections.sort(e.getValue(), comparator);
                for (NoteEntry n : e.getValue()) {
                    result[i++] = new ListEntry(n, false);
                }
            }
            return result;
        }
        if (query != null) {
            // Bit 8 of the type is the flag passed to both the note search and the alarm search,
            // so type 8 passes true and type 0 passes false.
            NoteEntry[] notes = SearchIndex.getInstance().searchInternal(tm, query, (type & 8) == 8, tpd);
            if (notes == null) return new ListEntry[0];
            LinkedHashMap<String, LinkedList<NoteEntry>> groups = new LinkedHashMap<String, LinkedList<NoteEntry>>();
            for (NoteEntry n : notes) {
                LinkedList<NoteEntry> list = groups.get(n.folder);
                if (list == null) {
                    list = new LinkedList<NoteEntry>();
                    groups.put(n.folder, list);
                }
                list.add(n);
            }
            Alarm[] alarmMatches = AlarmStore.getInstance().searchAlarms(query, (type & 8) == 8);
            // A non-null alarm array adds its length plus one calendar header; an empty array
            // still adds the header.
            ListEntry[] result = new ListEntry[notes.length + groups.size() + (alarmMatches == null ? 0 : alarmMatches.length + 1)];
            int i = 0;
            if (alarmMatches != null) {
                i = 1;
                result[0] = new ListEntry(NoteRegistry.sectionDisplayName(context, "##calendar/"), -1, -1, -1);
                for (Alarm a : alarmMatches) {
                    result[i++] = new ListEntry(a);
                }
            }
            for (Map.Entry<String, LinkedList<NoteEntry>> e : groups.entrySet()) {
                result[i++] = new ListEntry(null, e.getKey(), 0, 0, 0, 0);
                for (NoteEntry n : e.getValue()) {
                    result[i++] = new ListEntry(n, false);
                }
            }
            return result;
        }
        // The remaining filters map to buildResults codes: 4 gives 3, 3 gives 2, other types with
        // bit 2 set give 0, and the rest give 1.
        if (type == 4) {
            return SearchIndex.getInstance().buildResults(tpd, 3);
        }
        return (type == 3) ? SearchIndex.getInstance().buildResults(tpd, 2) : ((type & 2) == 2) ? SearchIndex.getInstance().buildResults(tpd, 0) : SearchIndex.getInstance().buildResults(tpd, 1);
    }

    /**
     * Build results for keyword-based filter (typed text).
     * Matching alarms come first under a calendar header, then the notes grouped by folder,
     * followed by an empty entry at the end.
     *
     * @param query the search keyword
     * @return array of ListEntry items
     */
    public static ListEntry[] buildFilterItems(Context context, String query) {
        ListEntry[] items;
        // The empty placeholder entry is always last, and it stands alone when the search returns
        // null.
        ListEntry common = new ListEntry(new NoteEntry("", "", null), false);
        NoteEntry[] notes = SearchIndex.getInstance().searchAll(query);
        if (notes == null) {
            items = new ListEntry[]{ common };
        } else {
            LinkedHashMap<String, LinkedList<NoteEntry>> groups = new LinkedHashMap<String, LinkedList<NoteEntry>>();
            for (NoteEntry n : notes) {
                LinkedList<NoteEntry> list = groups.get(n.folder);
                if (list == null) {
                    list = new LinkedList<NoteEntry>();
                    groups.put(n.folder, list);
                }
                list.add(n);
            }
            // Alarms are matched with the flag off, unlike the bit-8 case in buildSearchItems.
            Alarm[] alarmMatches = AlarmStore.getInstance().searchAlarms(query, false);
            // The size counts the notes, one header per folder and the placeholder, plus the
            // alarms and their header when the alarm array is not null.
            items = new ListEntry[notes.length + 1 + groups.size() + (alarmMatches == null ? 0 : alarmMatches.length + 1)];
            int i = 0;
            if (alarmMatches != null) {
                items[i++] = new ListEntry(NoteRegistry.sectionDisplayName(context, "##calendar/"), -1, -1, -1);
                for (Alarm a : alarmMatches) {
                    items[i++] = new ListEntry(a);
                }
            }
            for (Map.Entry<String, LinkedList<NoteEntry>> e : groups.entrySet()) {
                items[i++] = new ListEntry(null, e.getKey(), 0, 0, 0, 0);
                for (NoteEntry n : e.getValue()) {
                    items[i++] = new ListEntry(n, false);
                }
            }
            items[i] = common;
        }
        return items;
    }

    /**
     * Build standard list items (without search filtering).
     *
     * @param path notebook path
     * @param sortMode sort mode; 0 and 1 group the pages by month
     * @param highlightDate passed on to the store's page query
     * @return array of ListEntry items
     */
    public static ListEntry[] buildListItems(Context context, String path, int sortMode, boolean highlightDate) {
        NotebookManager manager = NoteRegistry.storeOf(path);
        // The store is chosen by the full path, and the pages are queried with stripSection
        // applied to the path.
        NoteEntry[] notes = manager.getSortedPages(NoteRegistry.stripSection(path), sortMode, highlightDate);
        ListEntry[] items;
        // Modes 0 and 1 add month headers: mode 0 groups by each page's date and mode 1 by
        // effectiveTime. A header starts only when a page's year and month differ from the last
        // header's, so pages must arrive with each month together, or that month gets a second
        // header.
        if (sortMode == 0 || sortMode == 1) {
            LinkedList<ListEntry> itemList = new LinkedList<ListEntry>();
            // The recent header entries appear only for the notes store.
            if (manager == NoteRegistry.getNotesStore()) itemList.addAll(buildRecentList(notes));
            long prevTime = 0;
            ListEntry curHeader = null;
            // For each month, up to three distinct folders and their page counts are tracked for
            // the header summary; pages in further folders are listed but not counted.
            String[] dirNames = new String[3];
            int[] dirCounts = new int[3];
            int numDirs = 0;
            Calendar cal = Calendar.getInstance();
            for (int i = 0; i < notes.length; ++i) {
                if (notes[i] == null) continue;
                int year, month;
                long curTime = sortMode == 0 ? notes[i].date : notes[i].effectiveTime();
                GregorianCalendar gc = new GregorianCalendar();
                gc.setTimeInMillis(curTime);
                year = gc.get(Calendar.YEAR);
                month = gc.get(Calendar.MONTH);
                gc.setTimeInMillis(prevTime);
                boolean sameMonth = gc.get(Calendar.YEAR) == year && gc.get(Calendar.MONTH) == month;
                // A new month finishes the previous header by setting its label to the folder
                // summary and resetting the folder count.
                if (!sameMonth) {
                    prevTime = sortMode == 0 ? notes[i].date : notes[i].effectiveTime();
                    if (curHeader != null) {
                        curHeader.label = buildPageSummary(context, dirNames, dirCounts, numDirs);
                        numDirs = 0;
                    }
                    cal.setTimeInMillis(prevTime);
                    int hy = cal.get(Calendar.YEAR), hm = cal.get(Calendar.MONTH), hd = cal.get(Calendar.DAY_OF_MONTH);
                    // The header is created from the date-label text and the year, month and day
                    // of the month's first page.
                    curHeader = new ListEntry(DateFormat.format(NotePreferences.dateLabel, cal.getTime()).toString(), hy, hm, hd);
                    itemList.add(curHeader);
                }
                itemList.add(new ListEntry(notes[i], false));
                String dir = NoteRegistry.stripSection(notes[i].folder);
                int d = 0;
                // A linear search over at most three names; a repeated folder increments its
                // count. Example: folders A, A, B in one month give A 2 and B 1.
                while (d < numDirs) {
                    if (dir.equals(dirNames[d])) {
                        dirCounts[d]++;
                        break;
                    }
                    d++;
                }
                if (d == numDirs && numDirs < 3) {
                    dirCounts[d] = 1;
                    dirNames[d] = dir;
                    numDirs++;
                }
            }
            // The last month's header is finished after the loop.
            if (curHeader != null) {
                curHeader.label = buildPageSummary(context, dirNames, dirCounts, numDirs);
            }
            items = itemList.toArray(new ListEntry[0]);
        } else {
            // Other sort modes list the pages in store order with no headers, and entries are
            // built for null slots too.
            items = new ListEntry[notes.length];
            for (int i = 0; i < notes.length; i++) {
                items[i] = new ListEntry(notes[i], false);
            }
        }
        return items;
    }

    /**
     * Search the text of the drawing elements for a match, moving forward or
     * backward from {@code manual}.
     */

    private static boolean findInSpanTree(FiiNote app, int total, int manual, int searchType, String query, int dir) {
        // total is the global start of the current element and nextTotal is its end. Group
        // children are walked in order, as if flattened into the element list.
        Element elem = (Element) AppSettings.editorState.document.head;
        int groupChildIdx;
        outer:
        while (true) {
            // Running off the end of the list means no element holds manual; with elem null, the
            // backward phase is skipped.
            if (elem == null) {
                groupChildIdx = -1;
                break;
            }
            if (elem instanceof GroupElement) {
                groupChildIdx = -1;
                for (Element child : ((GroupElement) elem).children) {
                    groupChildIdx++;
                    FiiSpannableStringBuilder cSpan = DrawTool.getSpannable(child);
                    if (cSpan != null) {
                        int nextTotal = total + countSpanUnits(cSpan, searchType);
                        // An element is skipped while manual lies at or past its end, except that
                        // a backward step at exactly its end still searches it from its last unit.
                        if (manual >= nextTotal && (dir != 2 || manual != nextTotal)) {
                            total = nextTotal;
                        } else {
                            // Forward: a miss moves manual to the next element's start. Backward:
                            // a miss stops the walk with elem and groupChildIdx on this element
                            // and manual at its start.
                            int ret = selectNextMatch(cSpan, manual - total, searchType, query, dir);
                            if (ret != -1) {
                                matchPos = ret + total;
                                // The selection is read before the mode switch and the bar can
                                // affect anything.
                                int selStart = Selection.getSelectionStart(cSpan);
                                int selEnd = Selection.getSelectionEnd(cSpan);
                                // Modes 3 and 4 are kept; any other mode switches to 0 before the
                                // bar and the highlight are shown.
                                if (app.searchMode != 3 && app.searchMode != 4) {
                                    app.switchMode(0, true);
                                }
                                showFindingDialog(app, searchType, query);
                                // A child that is not a TextBlock is cast to PathShape, and its
                                // label is highlighted instead.
                                app.editor.overlayTool.showHighlight(child instanceof TextBlock ? (TextBlock) child : ((PathShape) child).label, selStart, selEnd, child instanceof TextBlock);
                                return true;
                            }
                            if (dir == 2) {
                                manual = total;
                                break outer;
                            }
                            manual = nextTotal;
                            total = nextTotal;
                        }
                    }
                }
            } else {
                FiiSpannableStringBuilder cSpan = DrawTool.getSpannable(elem);
                if (cSpan != null) {
                    int nextTotal = total + countSpanUnits(cSpan, searchType);
                    if (manual >= nextTotal && (dir != 2 || manual != nextTotal)) {
                        total = nextTotal;
                    } else {
                        int ret = selectNextMatch(cSpan, manual - total, searchType, query, dir);
                        if (ret != -1) {
                            matchPos = ret + total;
                            // A plain element records the position and shows the bar without the
                            // highlight call.
                            showFindingDialog(app, searchType, query);
                            return true;
                        }
                        if (dir == 2) {
                            groupChildIdx = -1;
                            manual = total;
                            break;
                        }
                        manual = nextTotal;
                        total = nextTotal;
                    }
                }
            }
            elem = (Element) elem.next;
        }
        // Search backward: first children within the group, then sibling elements
        if (elem != null) {
            if (groupChildIdx != -1) {
                // A listIterator created at the stopped child's index makes previous() return only
                // the children before it.
                ListIterator<Element> iter = ((GroupElement) elem).children.listIterator(groupChildIdx);
                while (iter.hasPrevious()) {
                    Element child = iter.previous();
                    FiiSpannableStringBuilder cSpan = DrawTool.getSpannable(child);
                    if (cSpan != null) {
                        total -= countSpanUnits(cSpan, searchType);
                        // A part with zero units leaves manual equal to total, so it is skipped.
                        if (manual > total) {
                            int ret = selectNextMatch(cSpan, manual - total, searchType, query, dir);
                            if (ret != -1) {
                                matchPos = ret + total;
                                int selStart = Selection.getSelectionStart(cSpan);
                                int selEnd = Selection.getSelectionEnd(cSpan);
                                if (app.searchMode != 3 && app.searchMode != 4) {
                                    app.switchMode(0, true);
                                }
                                showFindingDialog(app, searchType, query);
                                app.editor.overlayTool.showHighlight(child instanceof TextBlock ? (TextBlock) child : ((PathShape) child).label, selStart, selEnd, child instanceof TextBlock);
                                return true;
                            }
                            manual = total;
                        }
                    }
                }
            }
            // Search backward through remaining elements
            Element prev = (Element) elem.prev;
            while (prev != null) {
                if (prev instanceof GroupElement) {
                    // Earlier groups are searched from their last child backward.
                    ListIterator<Element> grpIter = ((GroupElement) prev).children.listIterator(((GroupElement) prev).children.size());
                    while (grpIter.hasPrevious()) {
                        Element grpChild = grpIter.previous();
                        FiiSpannableStringBuilder cSpan = DrawTool.getSpannable(grpChild);
                        if (cSpan != null) {
                            total -= countSpanUnits(cSpan, searchType);
                            if (manual > total) {
                                int ret = selectNextMatch(cSpan, manual - total, searchType, query, dir);
                                if (ret != -1) {
                                    matchPos = ret + total;
                                    int selStart = Selection.getSelectionStart(cSpan);
                                    int selEnd = Selection.getSelectionEnd(cSpan);
                                    if (app.searchMode != 3 && app.searchMode != 4) {
                                        app.switchMode(0, true);
                                    }
                                    showFindingDialog(app, searchType, query);
                                    app.editor.overlayTool.showHighlight(grpChild instanceof TextBlock ? (TextBlock) grpChild : ((PathShape) grpChild).label, selStart, selEnd, grpChild instanceof TextBlock);
                                    return true;
                                }
                                manual = total;
                            }
                        }
                    }
                } else {
                    FiiSpannableStringBuilder cSpan = DrawTool.getSpannable(prev);
                    if (cSpan != null) {
                        total -= countSpanUnits(cSpan, searchType);
                        if (manual > total) {
                            int ret = selectNextMatch(cSpan, manual - total, searchType, query, dir);
                            if (ret != -1) {
                                // For a plain element the global position is recorded and the
                                // panel is shown, as in the forward walk.
                                matchPos = total + ret;
                                showFindingDialog(app, searchType, query);
                                return true;
                            }
                            manual = total;
                        }
                    }
                }
                prev = (Element) prev.prev;
            }
        }
        // Reached when the forward walk runs off the list, or when no earlier element matches.
        return false;
    }

}
