package com.cydaren.digiclockyweatherwidget.models;

//Vremenska prognoza za jednu lokaciju, onako kako je procitana sa servera
public class Weather {

	// Null when the answer held no usable location.
	public String location;
	public CurrentCondition currentCondition = new CurrentCondition();
	public Temperature temperature = new Temperature();

	public class CurrentCondition {
		private String icon;

		public String getIcon() {
			return icon;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}
	}

	public class Temperature {
		//temperatura u kelvinima
		private float temp;

		public float getTemp() {
			return temp;
		}

		public void setTemp(float temp) {
			this.temp = temp;
		}
	}
}
