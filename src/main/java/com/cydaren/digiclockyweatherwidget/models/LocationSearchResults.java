/*
 * LocationInfo is an inner, non-static class, so each entry is created through an instance of the
 * enclosing results object.
 */
package com.cydaren.digiclockyweatherwidget.models;

//Rezultati pretrage lokacija za jedan kljucni tekst
public class LocationSearchResults {

	public String searchString;
	public LocationInfo[] searchResults;

	public class LocationInfo {
		private int id;
		private String name;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}
}
