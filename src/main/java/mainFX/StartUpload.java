package mainFX;

import javafx.application.Application;





public class StartUpload
{
	// JavaFX를 Class Path에서 실행하기 위해 Application이 아닌 Class에서 AiCRO_WEB을 시작
	public static void main(String[] args) {
		Application.launch(AiCRO_WEB.class, args);
	}







}
