/*
 * Maps a category name and one of its JSON enum values to a drawable resource id, returning 0 when
 * nothing matches; only the "movieTypes" and "vacationType" categories have entries.
 */
package com.solnoza.android.service.user;

import com.solnoza.android.R;

public class ImageFieldsHelper 
{
  /**
   * Both arguments must match exactly and case-sensitively: ("vacationType", "SKIING") gives
   * R.drawable.vaca_skiing, while ("movieTypes", "skiing") or ("vacationType", "COMEDY") falls
   * through every branch and gives 0.
   */
  public static int getImageResourceFromJsonField(String elementName, String fieldNameToConvert)
  {
    // 0 is the result for null arguments, an unknown category or an unknown value, so callers must
    // treat 0 as no image rather than as a resource id.
    int elementValue = 0;
    
    if(elementName != null && fieldNameToConvert != null)
    {   
      // The category picks which value table applies; a value is looked up only within its own
      // category.
      if(elementName.equals("movieTypes"))
      {
          if(fieldNameToConvert.equals("COMEDY"))
              elementValue = R.drawable.movie_comedy;
          else
          if(fieldNameToConvert.equals("ACTION"))
              elementValue = R.drawable.movie_action;
          else
          if(fieldNameToConvert.equals("DRAMA"))
              elementValue = R.drawable.movie_drama;
          else
          if(fieldNameToConvert.equals("ROMANTIC"))
              elementValue = R.drawable.movie_romantic;
          else
          if(fieldNameToConvert.equals("SCIENCE_FICTION"))
              elementValue = R.drawable.movie_scifi;
          else
          if(fieldNameToConvert.equals("CLASSIC_HOLLYWOOD"))
              elementValue = R.drawable.movie_classic;
          else
          if(fieldNameToConvert.equals("CRIME_DRAMA"))
              elementValue = R.drawable.movie_crime;
          else
          if(fieldNameToConvert.equals("HISTORICAL_DRAMA"))
              elementValue = R.drawable.movie_historical;
          else
          if(fieldNameToConvert.equals("SUPERHERO"))
              elementValue = R.drawable.movie_superhero;
          else
          if(fieldNameToConvert.equals("FOREIGN_ART_HOUSE"))
              elementValue = R.drawable.movie_foreign;
          else
          if(fieldNameToConvert.equals("ANIMATION"))
              elementValue = R.drawable.movie_animation;
          else
          if(fieldNameToConvert.equals("DOCUMENTARY_NON_FICTION"))
              elementValue = R.drawable.movie_documentary;
      }
      else
      if(elementName.equals("vacationType"))
      {
          // The category key checked just above is the singular "vacationType", unlike the plural
          // "movieTypes", so callers must pass that exact field name.
          if(fieldNameToConvert.equals("EXOTIC_BEACH"))
              elementValue = R.drawable.vaca_beach;
          else
          if(fieldNameToConvert.equals("HIKING_AND_CAMPING"))
              elementValue = R.drawable.vaca_hiking;
          else
          if(fieldNameToConvert.equals("SKIING"))
              elementValue = R.drawable.vaca_skiing;
          else
          if(fieldNameToConvert.equals("RELAXING_AT_HOME"))
              elementValue = R.drawable.vaca_home;
          else
          if(fieldNameToConvert.equals("EXPLORE_EUROPE"))
              elementValue = R.drawable.vaca_europe;
          else
          if(fieldNameToConvert.equals("EXPLORE_ASIA"))
              elementValue = R.drawable.vaca_asia;
      }    
    }                          
    return elementValue;
  }
}
