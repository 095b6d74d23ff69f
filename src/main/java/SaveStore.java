/*
 * Keeps one 15-byte record in a MIDP record store named zmpMIDP. The constructor adds the record
 * on first run, saveGame overwrites record 1 and loadGame reads record 1 into a local buffer. Each
 * method opens the store by name and creates it if it is absent.
 */
import javax.microedition.rms.RecordStore;

public class SaveStore{
	
	private final static int RECORD_SIZE = 15;
	
	MoviePlayerCanvas playerCanvas;
	
	public SaveStore(MoviePlayerCanvas playerCanvas){
		this.playerCanvas = playerCanvas;
		RecordStore rs = null;

		try {
			rs = RecordStore.openRecordStore("zmpMIDP",true);

			// first run: create the record with default values
			if(rs.getNumRecords()<1){
				
				// As the first record in a new store it gets id 1, the id the other methods use;
				// bytes 5 to 14 stay zero.
				byte[] temp = new byte[RECORD_SIZE];
				int count = 0;

				temp[count++] = 0x00;
				temp[count++] = 0x01;
				temp[count++] = 0x01;
				temp[count++] = 0x00;
				temp[count++] = 0x01;
				
				rs.addRecord(temp, 0, temp.length);
			}
			rs.closeRecordStore();
		}catch (Exception ex) {
		
	 }
	
}
	public boolean saveGame(){
		RecordStore rs2 = null;
		try {
			rs2 = RecordStore.openRecordStore("zmpMIDP",true);
			
			byte[] temp = new byte[RECORD_SIZE];

			rs2.setRecord(1, temp, 0, temp.length);
		} catch (Exception ex) {
			
		} finally {
			try{
				if (rs2 != null) {
					rs2.closeRecordStore();
				}
			}catch (Exception ex) {};
			}
		
		return false;
	}

	public boolean loadGame(){
		RecordStore rs3 = null;
		try {
			    rs3 = RecordStore.openRecordStore("zmpMIDP",true);
				byte[] temp = new byte[RECORD_SIZE];
			
			    if(rs3.getNumRecords()<1){
					rs3.closeRecordStore();
					return true;
			     }
				rs3.getRecord(1, temp, 0);
				rs3.closeRecordStore();
			} catch (Exception ex) {
			}
		return true;
	}

}
