/*
 * Runs paged searches through SearchService on a background task and keeps the latest page of
 * results. loadNewResults stores the parameters and page size and asks from offset 0;
 * loadMoreResults then moves the offset on by the previous page size until a result shows no rows
 * remain. Each SearchTask copies offset, size, parameters and the saved-search flag when it is
 * queued, runs the search off the main thread, and then on the main thread stores the result,
 * updates allResultsLoaded and broadcasts ACTION_SEARCH_RESPONSE through the given Context.
 */
package com.solnoza.android.store;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.solnoza.android.Settings;
import com.solnoza.android.model.search.SearchParams;
import com.solnoza.android.model.search.SearchResult;
import com.solnoza.android.service.search.SearchResponse;
import com.solnoza.android.service.search.SearchService;

public class SearchDataHandler
{

   private boolean isSavedSearch;

   private boolean allResultsLoaded;

   private SearchResult searchResult;
   private String nextResultsURL;

   private int start;
   private int rows;

   private SearchParams searchParams;

   private static SearchDataHandler myself;

   /**
    * Created on the first call and then shared, so offset, parameters and results carry over
    * between callers.
    */
   public static SearchDataHandler instance()
   {
      if (myself == null)
      {
         myself = new SearchDataHandler();
      }

      return myself;
   }

   private SearchDataHandler()
   {}

   /**
    * The String named context is not an Android Context; it travels to the task and comes back in
    * the broadcast as ACTIVITY_ID.
    */
   public void loadNewResults(String context, int rows,
            SearchParams searchParams, Runnable noConnectionRunnable,
            Context applicationContext)
   {
      setStart(0);
      setRows(rows);
      setSearchParams(searchParams);

      search(context, noConnectionRunnable, applicationContext);
   }

   public void loadMoreResults(String context, int rows,
            Runnable noConnectionRunnable, Context applicationContext)
   {
      // Without parameters from loadNewResults there is nothing to page, so the call only logs.
      if (getSearchParams() != null)
      {
         if (!isAllResultsLoaded())
         {
            // The offset moves by the size of the page just asked for, before rows is replaced:
            // pages of 20 ask from 0, then 20, then 40, whatever rows the new call passes.
            setStart(getStart() + getRows());
            setRows(rows);

            search(context, noConnectionRunnable, applicationContext);
         }
      }
      else
      {
         Log.e("SearchDataHandler",
               "SearchParams is null. Did you call loadNewResults first?");
      }
   }

   /**
    * Lowers the offset that loadMoreResults adds rows to: start 40 less 2 is 38, so with rows 20
    * the next page asks from 58.
    */
   public void decrementStart(int decreaseAmount)
   {
      setStart(getStart() - decreaseAmount);
   }

   private void search(String activityName, Runnable noConnectionRunnable,
            Context applicationContext)
   {
      // Each call queues a new task; when several are queued, the one whose onPostExecute runs
      // last leaves its result stored.
      new SearchTask(activityName, noConnectionRunnable, applicationContext)
               .execute((Void) null);
   }

   /**
    * The task takes start, rows and params when it is queued, so changes made before
    * doInBackground runs do not apply to it.
    */
   private class SearchTask extends AsyncTask<Void, Void, SearchResult>
   {
      private Runnable noConnectionRunnable;
      private Context context;
      String shortClassName;
      private final int taskStart;
      private final int taskRows;
      private final SearchParams taskSearchParams;
      private final boolean taskSavedSearch;

      public SearchTask(String shortClassName,
               Runnable noConnectionRunnable, Context applicationContext)
      {
         this.shortClassName = shortClassName;
         this.noConnectionRunnable = noConnectionRunnable;
         this.context = applicationContext;
         this.taskStart = getStart();
         this.taskRows = getRows();
         this.taskSearchParams = getSearchParams();
         this.taskSavedSearch = isSavedSearch();

      }

      @Override
      protected SearchResult doInBackground(Void... params)
      {
         SearchResult returnedSearchResult = null;

         SearchResponse search = SearchService.instance().search(taskStart,
                  taskRows, taskSearchParams, taskSavedSearch,
                  noConnectionRunnable, context);

         // A null response or one with errors yields null, which onPostExecute ignores, so state
         // and listeners stay as they were.
         if (search != null)
         {
            if (!search.hasErrors())
            {
               returnedSearchResult = search.getSearchResult();
            }
            else
            {
               Log.e("BackgroundUtility$SearchTask",
                        "Got errors during search\n"
                                 + search.getErrors());
            }
         }

         return returnedSearchResult;
      }

      @Override
      protected void onPostExecute(SearchResult results)
      {
         if (results != null)
         {
            // With total 45, start 40 and rows 20, 45 <= 60 holds and no more pages are asked for;
            // with total 100 it is false.
            setAllResultsLoaded(results.getTotalRows() <= taskStart
                     + taskRows);
            setSearchResult(results);

            Intent sendBroadcast = new Intent(Settings.ACTION_SEARCH_RESPONSE);
            // Tells receivers whether this page began a search, at offset 0, or extends one.
            sendBroadcast.putExtra(Settings.IS_NEW_SEARCH, taskStart == 0);
            sendBroadcast.putExtra(Settings.ACTIVITY_ID, shortClassName);

            // Without a Context the result is still stored but no broadcast is sent.
            if (context != null)
            {
               context.sendBroadcast(sendBroadcast);
            }
         }
      }

   }

   /**
    * ************ GETTERS ***************************************************
    * *
    */
   public int getStart()
   {
      return start;
   }

   private void setStart(int start)
   {
      this.start = start;
   }

   public int getRows()
   {
      return rows;
   }

   private void setRows(int rows)
   {
      this.rows = rows;
   }

   public SearchParams getSearchParams()
   {
      return searchParams;
   }

   private void setSearchParams(SearchParams searchParams)
   {
      this.searchParams = searchParams;
   }

   private void setSearchResult(SearchResult searchResult)
   {
      this.searchResult = searchResult;
   }

   public SearchResult getSearchResult()
   {
      return searchResult;
   }

   public void setAllResultsLoaded(boolean allResultsLoaded)
   {
      this.allResultsLoaded = allResultsLoaded;
   }

   public boolean isAllResultsLoaded()
   {
      return allResultsLoaded;
   }

   public void setSavedSearch(boolean isSavedSearch)
   {
      this.isSavedSearch = isSavedSearch;
   }

   public boolean isSavedSearch()
   {
      return isSavedSearch;
   }

   private void setNextResultsURL(String nextResultsURL)
   {
      this.nextResultsURL = nextResultsURL;
   }

   private String getNextResultsURL()
   {
      return nextResultsURL;
   }
}
