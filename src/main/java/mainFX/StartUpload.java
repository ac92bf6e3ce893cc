package mainFX;





public class StartUpload
{







}
