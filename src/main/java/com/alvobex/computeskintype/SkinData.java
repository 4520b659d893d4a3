package com.alvobex.computeskintype;

/**
 * Input of one skin type analysis: the survey answers and the engine's grades of the picture.
 */
public class SkinData {

	/**
	 * answers[0..11]: questions 1 to 12, each 1 to 5; answers[12]: question 13, 1 to 3.
	 */
	int[] answers;
	/**
	 * QSCEngine grades, 1 to 100, higher is better (less melanin, redness, pore).
	 */
	int melaninGrade;
	int erythemaGrade;
	int poreGrade;

	public SkinData(int[] answers, int melaninGrade, int erythemaGrade, int poreGrade) {
		this.answers = answers;
		this.melaninGrade = melaninGrade;
		this.erythemaGrade = erythemaGrade;
		this.poreGrade = poreGrade;
	}
}
