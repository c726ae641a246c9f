/*
 * Read-only view over a validation stage tuple whose getters return the stageName, qnrRef and
 * minTimePeroid strings.
 */
package rux.bom;

import java.util.ArrayList;

import rux.ws.BomTuple;
import rux.ws.Tuple;

public class ValidationStage extends BomTuple {

	public ValidationStage(Tuple stagetuple) {
		this.tuple = stagetuple;
	}

	public String getStageName() {
		return this.tuple.getElemByKey("stageName").getStringVal();
	}

	public String getQnrRef() {
		return this.tuple.getElemByKey("qnrRef").getStringVal();
	}

	public String getMinTimePeroid() {
		return this.tuple.getElemByKey("minTimePeroid").getStringVal();
	}
	
	/**
	 * Builds a new list on each call, wrapping the children of validationPoints in index order; an
	 * empty element yields an empty list.
	 */
	public ArrayList<ValidationPointSummary> getValidationPoints(){
		ArrayList<ValidationPointSummary> result = new ArrayList<ValidationPointSummary>();
		Tuple valPoints = this.tuple.getElemByKey("validationPoints");
		int size = valPoints.countElems();
		for (int i = 0; i < size; i++) {
			Tuple point = valPoints.getElemByIndex(i);
			result.add(new ValidationPointSummary(point));
		}
		return result;
	}

}
